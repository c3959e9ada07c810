/*
 * Tip texts and express entries; both lists start empty.
 */
package com.ixtanex.kangarooread.buy_card.entity

class ExpressInfoBean {
    var tips: MutableList<String> = mutableListOf()
    var expressList: MutableList<ExpressBean> = mutableListOf()
}
