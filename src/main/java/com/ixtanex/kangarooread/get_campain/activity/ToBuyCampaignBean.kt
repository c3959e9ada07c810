package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.get_campain.entity.ToolSkuBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean

/**
 * Holds the amounts and selections for one campaign purchase; every amount defaults to zero and
 * every string to empty until filled in.
 */
class ToBuyCampaignBean {
    var availableCerealAmount = 0f//可用谷粒
    var cerealAmount:Float = 0f//谷粒金额
    var performanceReward:Float = 0f//助力绩效
    var orderReward:Float = 0f//订单奖励
    var couponAmount:Float = 0f//优惠券金额
    var expressAmount:Float = 0f//运费
    var discountAmount:Float = 0f//优惠金额
    var payAmount:Float = 0f//支付金额
    var totalAmount:Float = 0f//商品总金额
    var img :String = ""//商品图片
    var orderTitle :String = ""//商品名称
    var useCereal:Boolean = false//是否使用谷粒
    var maxDeductCerealAmount:Float = 0f//最大可抵金额
    var leftAmount:Float = 0f//剩余金额
    var couponCount:Int = 0//优惠券数量
    /**
     * Zero is the default when no coupon id has been set.
     */
    var userCouponId:Int = 0//查询的优惠券信息
    var address:MyAddressBean = MyAddressBean()//地址对象
    /**
     * Starts as an empty list, so callers can iterate it without a null check.
     */
    var campToolList:List<ToolSkuBean> = ArrayList()//商品 SKU_List
}
