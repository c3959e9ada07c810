package com.ixtanex.kangarooread.get_campain.entity

/**
 * One makeup exam slot: its date and the amount to pay.
 */
class MakeupTimeBean {
    var id = 0
    /**
     * Unset fields stay 0.
     */
    var startTime = 0L
    var totalAmount = 0.0
}
