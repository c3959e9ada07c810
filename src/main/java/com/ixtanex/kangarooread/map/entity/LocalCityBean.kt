/*
 * Holds a city's name, tag, province and coordinates.
 */
package com.ixtanex.kangarooread.map.entity

class LocalCityBean {
    var city : String = ""
    var tag : String = ""
    var province : String = ""
    var latitude : Double = 0.0
    var longitude : Double = 0.0
}
