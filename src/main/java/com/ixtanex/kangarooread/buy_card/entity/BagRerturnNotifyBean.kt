/*
 * Carries a bag order's ids and sequence, plus paused and unconfirmed flags.
 */
package com.ixtanex.kangarooread.buy_card.entity

class BagRerturnNotifyBean {
    var bagOrderId: Int = 0
    var userServiceCardId: Int = 0
    var sequence: Int = 0
    var havePaused: Boolean = false
    var haveUnconfirmBag: Boolean = false
}
