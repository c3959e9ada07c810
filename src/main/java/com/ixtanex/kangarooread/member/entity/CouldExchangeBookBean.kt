/*
 * Mutable book entry data; price is a Float defaulting to 0.0.
 */
package com.ixtanex.kangarooread.member.entity

class CouldExchangeBookBean {
    var bookId = 0
    var title = ""
    var imgUrl = ""
    var bought = false
    var bagOrderId = 0
    var price = 0.0f
    var allowUse = false
}
