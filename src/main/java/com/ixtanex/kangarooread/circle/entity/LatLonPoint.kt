package com.ixtanex.kangarooread.circle.entity

/**
 * A point in degrees; both start at zero.
 */
class LatLonPoint {
    /**
     * Nothing limits the range; values outside ±90 or ±180 are kept as given.
     */
    var latitude = 0.0
    var longitude = 0.0
}
