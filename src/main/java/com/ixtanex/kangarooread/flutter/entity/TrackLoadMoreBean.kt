/*
 * Mutable pair of a size and a page number, both required at construction.
 */
package com.ixtanex.kangarooread.flutter.entity

class TrackLoadMoreBean(var size: Int, var pageNum: Int)
