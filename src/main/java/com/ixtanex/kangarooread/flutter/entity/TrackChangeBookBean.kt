/*
 * Holds a book id, an old id and a type, defaulting to "normal".
 */
package com.ixtanex.kangarooread.flutter.entity

class TrackChangeBookBean(
        var id: Int = 0,
        var oldId: Int = 0,
        var type: String = "normal"
)
