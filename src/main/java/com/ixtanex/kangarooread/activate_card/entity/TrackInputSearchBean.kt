package com.ixtanex.kangarooread.activate_card.entity

/**
 * Tracking payload: the text typed into the search box.
 */
class TrackInputSearchBean(var searchText: String)
