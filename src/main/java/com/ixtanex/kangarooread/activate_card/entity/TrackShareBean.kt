/*
 * Carries two ids, an item's and a user's, both set at construction.
 */
package com.ixtanex.kangarooread.activate_card.entity

class TrackShareBean(var id: Int, var userId: Int)
