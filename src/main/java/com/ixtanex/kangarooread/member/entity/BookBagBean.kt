package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean

/**
 * Bag order entity. Every field has a non-null default, so a value the response leaves out keeps
 * its empty string, zero or false.
 */
class BookBagBean {

    /**
     * 提示标签背景图
     */
    fun getLabelBackground(): Int {
        // Any labelColor other than success, danger or info, including "warning", "normal" and an
        // empty string, maps to the warning background.
        return when (labelColor) {
            "success" -> R.mipmap.tip_success_icon
            "danger" -> R.mipmap.tip_danger_icon
            "info" -> R.mipmap.tip_info_icon
            "normal" -> R.mipmap.tip_warning_icon
            else -> R.mipmap.tip_warning_icon
        }
    }

    var id = 0

    /**
     * 书袋订单编号
     */
    var orderCode = ""

    /**
     * 联系人姓名
     */
    var contactName = ""

    /**
     * 联系人电话
     */
    var contactPhone = ""

    /**
     * 省 直辖市
     */
    var province = ""

    /**
     * 市
     */
    var city = ""

    /**
     * 区
     */
    var county = ""

    /**
     * 详细地址
     */
    var address = ""

    /**
     * 国家
     */
    var country = ""

    /**
     * 前台显示的订单状态，默认无
     */
    var statusStr = ""

    /**
     * 后端返回的订单状态
     */
    var status = 0

    /**
     * 逾期起始时间
     */
    var overdueTime = 0L

    /**
     * 到货时间，签收时间
     */
    var confirmTime = 0L

    /**
     * 订单图片
     */
    var bagImage = ""

    /**
     * 确认到货按钮是否显示
     */
    var confirmBtnShow = false

    /**
     * 损坏上报按钮是否显示
     */
    var damageBtnShow = false

    /**
     * 归还按钮是否显示
     */
    var returnBtnShow = false

    /**
     * 再次购买按钮是否显示
     */
    var buyBtnShow = false

    /**
     * 提示信息
     */
    var tip = ""

    /**
     * 提示标签背景色
     * success 成功
     * info 信息
     * warning 警告
     * danger 危险
     * normal 正常
     */
    var labelColor = ""

    /**
     * 订单逾期天数
     */
    var overdueDays = 0

    /**
     * 逾期账单id
     */
    var overdueOrderId = 0

    /**
     * 下次配书时间，物流下次到书时间
     */
    var preExpressTime = 0L

    /**
     * 进行中的 工单（归还书袋 创建的工单）ID
     */
    var userServiceCardId = 0

    /**
     * 完成时间
     */
    var completeTime = 0L

    /**
     * 损坏上报ID
     */
    var damageReportId = 0

    /**
     * 是否有物流轨迹
     */
    var logisticsSync = false

    /**
     * 书袋内的所有绘本信息
     */
    var bookVos: List<ReadBookBean> = ArrayList()

    /**
     * 损坏ID
     */
    var damageId = 0

    /**
     * 损坏上报时间
     */
    var addDamageReportTime = 0L

    /**
     * Defaults to 0 when the response omits it.
     */
    var sequence = 0

    /**
     * 包裹数
     */
    var bookCount = 0
}
