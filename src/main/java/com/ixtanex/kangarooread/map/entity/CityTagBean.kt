/*
 * Holds a tag string and its list of local cities.
 */
package com.ixtanex.kangarooread.map.entity

class CityTagBean{
    var tag : String = ""
    var appCityLocationList : List<LocalCityBean> = ArrayList()
}
