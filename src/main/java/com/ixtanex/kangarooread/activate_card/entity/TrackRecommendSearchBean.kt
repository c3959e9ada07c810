package com.ixtanex.kangarooread.activate_card.entity

/**
 * Tracking payload: a recommended search item's id and its position in the grid.
 */
class TrackRecommendSearchBean(var id: Int, var position: Int)
