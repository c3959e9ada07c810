/*
 * Mutable pair of code strings, both empty by default.
 */
package com.ixtanex.kangarooread.buy_card.entity

class TransferCodeBean {
    var transferCode: String = ""//转赠码
    var exchangeCode: String = ""
}
