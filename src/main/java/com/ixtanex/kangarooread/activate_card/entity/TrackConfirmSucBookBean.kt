package com.ixtanex.kangarooread.activate_card.entity

/**
 * Tracking payload: the id of the item tapped.
 */
class TrackConfirmSucBookBean(var id: Int)
