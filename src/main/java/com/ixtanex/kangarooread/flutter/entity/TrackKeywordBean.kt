package com.ixtanex.kangarooread.flutter.entity

/**
 * Tracking payload: the keyword searched for.
 */
class TrackKeywordBean(var keyword: String)
