package com.ixtanex.kangarooread.buy_card.entity

class OverdueInfoBean {

    /**
     * Amounts are Float, so values with cents may not be stored exactly.
     */
    var amount: Float = 0f    //待付款金额
    var bagOrderId: Int = 0
    var couponAmount: Float = 0f   //优惠券抵扣金额
    var discountAmount: Float = 0f  //优惠金额
    var id: Int = 0     //	主键
    var orderCode: String = ""  //	订单编号
    var overdueDays: Int = 0  //超期天数
    var payAmount: Float = 0f   //	应付金额
    var userCouponId: Int = 0  //	优惠券id

}
