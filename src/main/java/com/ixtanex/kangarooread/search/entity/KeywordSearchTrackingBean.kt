/*
 * Holds a mutable keyword together with its id, type and position index.
 */
package com.ixtanex.kangarooread.search.entity

class KeywordSearchTrackingBean(
    var id: Int,
    var type: Int,
    var keyword: String,
    var index: Int
)
