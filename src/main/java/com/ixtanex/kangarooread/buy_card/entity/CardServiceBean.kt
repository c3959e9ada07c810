/*
 * Icon id, title and text for one service entry, given at construction.
 */
package com.ixtanex.kangarooread.buy_card.entity

class CardServiceBean(
        var icon: Int,
        var title: String,
        var content: String,
) {

}
