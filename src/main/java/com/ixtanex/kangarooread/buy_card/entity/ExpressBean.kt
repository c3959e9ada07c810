package com.ixtanex.kangarooread.buy_card.entity

/**
 * A carrier the user can pick for a return; id 0 means none chosen.
 */
class ExpressBean {
    /**
     * Stays 0, meaning none chosen, until a carrier is set.
     */
    var id = 0
    var name = ""
}
