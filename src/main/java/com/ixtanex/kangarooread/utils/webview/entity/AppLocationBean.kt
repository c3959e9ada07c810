package com.ixtanex.kangarooread.utils.webview.entity

/**
 * appGetLocationInfo answer and appSetLocation argument: a point with its city and place.
 */
class AppLocationBean {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var city: String = ""
    var address: String = ""
    var organizationTitle: String = ""
}
