package com.ixtanex.kangarooread.buy_card.entity

/**
 * The user a card was sent to; name stays empty until the card is received.
 */
class TransferUserBean {
    var id = 0
    /**
     * An empty string, never null, while the card is not yet received.
     */
    var name = ""
}
