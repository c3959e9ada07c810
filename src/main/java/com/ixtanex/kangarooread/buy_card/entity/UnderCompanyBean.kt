package com.ixtanex.kangarooread.buy_card.entity

/**
 * A countLimit of 0 means no regions are left under the limit.
 */
class UnderCompanyBean {
    //countLimit: 剩余限区域个数
    //hasDirectly : 是否有下级
    var countLimit = 0
    var hasDirectly = false
}
