package com.ixtanex.kangarooread.buy_card.entity

class WarningBean {
    /**
     * The default 0 matches none of the listed types.
     */
    var type = 0 //    TYPE: 1付款提示，2库存提示， 3体验课限制
    var bagOrderId = 0
}
