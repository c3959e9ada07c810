package com.ixtanex.kangarooread.tab_vip.entity

/**
 * The sequence fields default to 0 and bookList starts empty when the response omits them.
 */
class VipBagBean {
    /**
     * bagOrderId : 包裹订单ID
     * bookList : 包裹中的书
     * content : 包裹状态文字
     * previousSequence : 上一个包裹
     * nextSequence : 下一个包裹
     * sequence : 当前包裹
     * bagStatus : 货物状态
     */

    var bagOrderId: Int = 0
    var sequence: Int = 0
    var previousSequence: Int=0
    var nextSequence: Int=0
    var bagStatus: Int=0
    var bookList: MutableList<VipBookBean> = ArrayList()
    var content: String=""
    var expressNo: String=""





}
