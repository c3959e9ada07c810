/*
 * Place record; each instance builds its own fresh LatLonPoint on construction.
 */
package com.ixtanex.kangarooread.circle.entity

class PoiItem {
    var adName = ""
    var latLonPoint = LatLonPoint()
    var cityName = ""
    var provinceName = ""
    var title = ""
    var address = ""
}
