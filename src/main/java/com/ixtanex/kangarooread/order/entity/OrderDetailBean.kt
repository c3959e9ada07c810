/*
 * Holds the fields of one order detail, grouped by the kinds of order named in the section
 * comments: card sets, reading goods, return and refund, flash sale, points and discount
 * purchases. Every field starts with a default, so a field that is never set reads as 0, false, an
 * empty string, an empty list or a fresh nested bean instead of null. The only logic is a free
 * check on the paid amount and a computed total for the card fee.
 */
package com.ixtanex.kangarooread.order.entity

import com.ixtanex.kangarooread.get_campain.entity.ToolSkuBean
import com.ixtanex.kangarooread.member.entity.UserDamageSubOrderVos

/**
 * Has no constructor parameters, so it can be created empty and filled in field by field.
 */
class OrderDetailBean {
    var overdueDays: Int = 0  //逾期天数
    var overdueTime: Long = 0 //逾期时间
    var address: String = ""  //收货地址
    var amount: Float = 0.0f  //应付金额
    /**
     * Starts as a new OrderCardBean rather than null, so callers can read its members without a
     * null check.
     */
    var card: OrderCardBean = OrderCardBean() //挂卡套装
    var city: String = ""  //城市
    var contactName: String = "" //联系人
    var contactPhone: String = "" //联系电话
    var county: String = "" //区县
    var createTime: Long = 0 //下单时间
    var discountAmount: Float = 0.0f //优惠金额
    var id: Int = 0 //订单id
    var orderCode: String = "" //订单编号
    var orderType: Int = 0 // 订单类型
    var payAmount: Float = 0.0f //实付金额
    var province: String = "" //所在省
    var showPay: Boolean = false
    var showCancel: Boolean = false
    var status: Int = 0 //订单状态
    var statusLabel: String  = ""//订单商品状态标签
    var statusStr: String = "" //订单详情状态
    var updateTime: Long = 0   //订单更新时间

    var bagOrder: BagOrderBean = BagOrderBean() //预付单,订阅

    /**
     * Typed as a read-only List, so changing the items means assigning a new list to the field.
     */
    var subOrderList: List<SubOrderBean> = ArrayList()  //下单商品
    var realName: String = ""
    var mobile: String = ""
    var wechatNo: String = ""
    var name: String = ""
    var expressCode: String = ""
    var goodsImgurl: String = ""
    var goodsName: String = ""
    var points: Int = 0
    var payPoints: Int = 0
    /**
     * Defaults to 1, not 0, so totalCardAmount equals cardAmount when quantity is never set.
     */
    var quantity: Int = 1  //数量
    var paidTime: Long = 0
    var cancelTime: Long = 0
    var signedTime: Long = 0
    var nextPaidTime: String = "" //下次支付时间
    /**
     * Stored as whole seconds in an Int.
     */
    var cancelLeftSeconds: Int = 0 //取消订单剩余时间
    var depostDes: String = ""//挂卡扣除说明
    var wechatDeposit: Boolean = false
    var depositAmount: Float = 0.0f
    var deductAmount: Float = 0.0f
    var exchangeCode: String = ""
    var payTime: Long = 0
    var thumbnailImageUrl: String = ""//套装图片(或表格图)
    var cardId: Int = 0
    var cardImg: String = ""
    var cardName: String = ""
    var expressNo: String = ""
    var showBindBtn: Boolean = false
    var userId: String = ""
    var expressAmount: Float = 0.0f //快递费
    var cardAmount: Float = 0.0f //挂卡费
    var showBindDetail: Boolean = false

    //点读商品
    var title: String = ""
    var coverPic: String = ""
    var trackingNo: String = "" //快递单号
    var cerealAmount: Float = 0.0f
    var totalAmount: Float = 0.0f
    var orderReward: Float = 0.0f  //佣金奖励
    var performanceReward: Float = 0.0f //业绩奖励
    var desc: String = "" //描述
    var image: String = ""
    var qrCode: String = ""
    var startTimeStr: String = ""
    var campToolList: List<ToolSkuBean> = ArrayList() //营地工具列表
    var couponAmount: Float = 0.0f  //优惠券金额
    var activityType: Int = 0 //活动类型
    var circleId: Int = 0
    var circleTopicId: Int = 0
    var circleTitle: String = ""

    /**
     * Exact float equality: a payAmount of 0.0 is free, but 0.01 is not.
     */
    fun circleIsFree(): Boolean {
        return payAmount == 0.0f
    }

    //配货信息
    var pickupInfo: PickUpInfoBean = PickUpInfoBean()
    var statusDesc: String = ""
    var deviceName: String = ""
    var showCancelReturnButton: Boolean = false

    //退货退款订单
    var freight: Float = 0.0f //预付运费
    var freightPaidTime: Long = 0 //支付时间
    var refundTime: Long = 0 //退款时间
    var damageOrderId: Int = 0 //退货退款申请单ID
    var bagOrderId: Int = 0
    var packageBroken: Boolean = false //退货包装是否完好
    var reportCode: String = ""
    var result: String = ""
    var staffRemark: String = ""
    /**
     * This list and damageSubOrderVoList hold the same element type but are separate fields. Each
     * starts empty, and neither is derived from the other.
     */
    var userDamageSubOrderVos: List<UserDamageSubOrderVos> = ArrayList() //子商品列表
    var userRemark: String = ""
    var damageSubOrderVoList: List<UserDamageSubOrderVos> = ArrayList() //子商品列表

    //秒杀订单
    var payerRemark: String = ""
    var sellerRemark: String = ""
    var source: Int = 0
    var staffId: Int = 0
    var userCouponId: Int = 0
    var creditPayFree: Boolean = false
    var creditDiscountAmount: Float = 0.0f

    //积分订单
    var subOrderDetailVos: List<PointGoodsSubItemBean> = ArrayList()  //子订单信息
    var productAmount: Float = 0.0f
    var productPoint: Int = 0
    var deliveryAddress: String = ""
    var deliveryAmount: Float = 0.0f
    var deliveryCity: String = ""
    var deliveryCompany: String = ""
    var deliveryDistrict: String = ""
    var deliveryProvince: String = ""
    var deliveryStatus: Int = 0
    var deliveryTime: Long = 0
    var payPoint: Int = 0
    var receiverName: String = ""
    var receiverPhone: String = ""

    //优惠买订单
    var showCancelBtn: Boolean = false
    var deductPointAmount: Float = 0.0f
    var deductPoint: Float = 0.0f
    /**
     * Computed on every read and never stored, so it follows later changes to quantity or
     * cardAmount. For example, quantity 3 and cardAmount 20.5 give 61.5. Int times Float yields a
     * Float.
     */
    val totalCardAmount: Float
        get() = quantity * cardAmount

}
