/*
 * Shows one book bag order: its status banner, delivery and return addresses, tracking panels, the
 * books in the bag and the action buttons the order's state allows. onCreate sets up the list and
 * header, requests the savings amount once and registers click handlers. Each onResume reloads the
 * order through getBookListInBag, which fills the list and footer and then chains getShippingInfo;
 * that result drives setView and the tracking lookups in queryExpress. Values from these responses
 * are stored in fields so onClick can pick the screen to open, and actions that change the order
 * reload it or close the screen.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.ConfirmInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.adapter.BagDetailAdapter
import com.ixtanex.kangarooread.buy_card.entity.BagOrderInfoBean
import com.ixtanex.kangarooread.buy_card.entity.BagShippingInfoBean
import com.ixtanex.kangarooread.buy_card.entity.ShippingInfoBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.dialog.SimpleDialogFragment
import com.ixtanex.kangarooread.utils.popup.ReturnBagAwardRulePopup
import kotlinx.android.synthetic.main.activity_bag_detail_v2.*
import kotlinx.android.synthetic.main.footer_bag_detail.view.*
import kotlinx.android.synthetic.main.header_confirm_bag_v2.view.*

/**
 * Description: 书袋详情
 */
@Suppress("DEPRECATION", "UNUSED")
class BagDetailV2Activity : CommonActivity() {

    // Copied from each order response; onClick uses a non-zero value to choose which damage report
    // detail screen to open.
    private var damageId = 0
    // Copied from each order response; onClick checks it before damageId, so a non-zero value here
    // takes precedence.
    private var damageReportId = 0
    // Copied from the order response. When it is false, the return button opens the self-delivery
    // screen instead of the return appointment screen.
    private var returnBtnShow = false
    // Filled only when the shipping response has a forward tracking number. The rl_logistics click
    // does nothing while it is empty.
    private var forwardShippingExpressNo = ""
    // Filled only when the shipping response has a reverse tracking number. The
    // rl_reserve_logistics click does nothing while it is empty.
    private var reverseShippingExpressNo = ""
    // Set only when the order response carries a non-empty logisticNo, and never cleared on a
    // later reload. setView shows rl_reserve_logistics_self only while it is non-empty.
    private var logisticNo = ""
    // Taken from the order response. cancelAppointment sends it, so it stays empty until the first
    // order load succeeds.
    private var orderCode = ""
    // The first type 3 book in the bag, or a fresh bean if there is none; it is rendered in the
    // footer rather than in the list.
    private var box = ReadBookBean()
    // The first type 6 book in the bag, or a fresh bean if there is none; it is shown in the
    // footer's second card.
    private var gdd = ReadBookBean()

    // Inflated against the list's parent so it gets matching layout params, but it is not attached
    // there. It is added to the adapter as the list header in onCreate.
    private val headerView: View by lazy {
        layoutInflater.inflate(R.layout.header_confirm_bag_v2, rv_book_list.parent as ViewGroup, false)
    }

    // Built once and reused. setFooter attaches it only when the adapter has no footer yet, so
    // repeated reloads do not stack copies.
    private val footerView: View by lazy {
        layoutInflater.inflate(R.layout.footer_bag_detail, rv_book_list.parent as ViewGroup, false)
    }

    // The bag's ordinal from the launching intent, defaulting to 1. It sets the initial title
    // until the order response replaces it.
    private val sequence: Int by lazy {
        intent.getIntExtra("position", 1)
    }

    // The order id from the launching intent, defaulting to 0. Every request and every screen
    // opened from here identifies the bag by it.
    private val bagOrderId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    // Returns 0 at first; setView later sets the real bar color from the order's labelColor.
    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "第${this.sequence}个书袋"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bag_detail_v2
    }

    // Created lazily on first use in onCreate; it holds only the books that are neither type 3 nor
    // type 6.
    private val adapter: BagDetailAdapter by lazy {
        BagDetailAdapter()
    }

    // The order data is not loaded here; it arrives in onResume, which runs after this method. The
    // savings request is the only one made once per screen instance.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        rv_book_list.layoutManager = LinearLayoutManager(applicationContext)
        rv_book_list.adapter = adapter
        // The header is added before any data arrives, and setHeader later fills it from the order
        // response.
        adapter.addHeaderView(headerView)
        // Opens the detail screen for the clicked book's id. The position indexes the adapter's
        // data list, which excludes the type 3 and type 6 items.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            IntentHelper.showBookDetailActivity(applicationContext, adapter.data[position].id)
        }
        confirmInfo()
        setOnClick()
    }

    private fun init() {
        // Replaces the paint flags with only the underline flag, so these two labels draw
        // underlined.
        tv_return_award_1.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_return_award_2.paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    override fun onResume() {
        super.onResume()
        // Reloads the order every time the screen returns to the foreground, so actions taken on
        // other screens appear here.
        getBookListInBag()
    }

    // Every view registered here is routed to onClick, which switches on the view id.
    private fun setOnClick() {
        tv_cancel_appointment_btn.setOnClickListener(this)
        iv_use_guide.setOnClickListener(this)
        tip_return_award.setOnClickListener(this)
        tv_report_damage_btn.setOnClickListener(this)
        tv_return_back_btn.setOnClickListener(this)
        tv_buy_btn.setOnClickListener(this)
        tv_confirm_receive_btn.setOnClickListener(this)
        tv_cancel_post_goods.setOnClickListener(this)
        rl_logistics.setOnClickListener(this)
        rl_reserve_logistics.setOnClickListener(this)
        rl_show_history.setOnClickListener(this)
        tip.setOnClickListener(this)
        ll_connect_to_service.setOnClickListener(this)
        tv_logistics_self_btn.setOnClickListener(this)
        tv_appointment_again_btn.setOnClickListener(this)
        ll_bottom.setOnClickListener(this)
        damage_result_btn.setOnClickListener(this)
        rl_reserve_logistics_self.setOnClickListener(this)
    }

    // Called on each order reload. It shows either the read-together row or the end text, never
    // both, depending on showReadTogether.
    private fun setHeader(pData: BagOrderInfoBean) {
        headerView.tv_end_text.text = "点击查看伴读技巧"
        headerView.ll_read_together.visibility = if (pData.showReadTogether) View.VISIBLE else View.GONE
        headerView.header_top.visibility = View.GONE
        headerView.tv_end_text.visibility = if (pData.showReadTogether) View.GONE else View.VISIBLE
        headerView.tv_read_together.setOnClickListener {
            IntentHelper.showClockInActivity(applicationContext)
        }
    }

    // Called with the extracted type 3 and type 6 items. An item counts as absent when its id is
    // 0, and the footer is removed only when both are absent.
    private fun setFooter(item: ReadBookBean, gddItem: ReadBookBean) {
        if (item.id == 0 && gddItem.id == 0) {
            adapter.removeAllFooterView()
        } else {
            if (adapter.footerLayoutCount == 0) {
                adapter.addFooterView(footerView)
            }

            // The first card is filled from item even when only gddItem is present; in that case
            // it shows the values of an empty bean.
            footerView.tv_change.visibility = View.GONE
            val manager = LinearLayoutManager(applicationContext)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            footerView.rv_tag.layoutManager = manager
            // At most the first two tags of the item are shown in a horizontal row. Null tags
            // leave their row's text unset.
            footerView.rv_tag.adapter = object : CommonAdapter<String>(R.layout.item_book_topic_tag, item.tagArr.take(2)) {
                override fun convert(helper: BaseViewHolder, tag: String?) {
                    if (tag != null) {
                        helper.setText(R.id.tv_gdd_tag_name, tag)
                    }
                }
            }
            footerView.book.setBookImage(item.coverPicture)
            footerView.tv_book_name.text = item.saleTitle
            footerView.tv_book_des.text = "市场价格：¥" + AppUtil.subZeroAndDot(item.marketPrice.toString())
            // The second card is hidden when there is no type 6 item, and its contents are bound
            // only when one exists.
            footerView.cl_gdd.visibility = if (gddItem.id == 0) View.GONE else View.VISIBLE
            if (gddItem.id != 0) {
                footerView.tv_change_gdd.visibility = View.GONE
                val manager1 = LinearLayoutManager(applicationContext)
                manager1.orientation = LinearLayoutManager.HORIZONTAL
                footerView.rv_tag_gdd.layoutManager = manager1
                footerView.rv_tag_gdd.adapter = object : CommonAdapter<String>(R.layout.item_book_topic_tag, gddItem.tagArr.take(2)) {
                    override fun convert(helper: BaseViewHolder, tag: String?) {
                        if (tag != null) {
                            helper.setText(R.id.tv_gdd_tag_name, tag)
                        }
                    }
                }
                footerView.book_gdd.setBookImage(gddItem.coverPicture)
                footerView.tv_book_name_gdd.text = gddItem.saleTitle
                footerView.tv_book_des_gdd.text = "市场价格：¥" + AppUtil.subZeroAndDot(gddItem.marketPrice.toString())
            }
        }
    }

    // Public so queryExpress can call it with the forward tracking lookup result. It writes the
    // carrier name and tracking number, separated by a space.
    fun setForwardShippingInfo(info: ShippingInfoBean) {
        tv_delivery_company.text = "${info.expressComName} ${info.expressNo}"
    }

    // Called by queryExpress for expressType 3 lookups that are not self-return lookups.
    fun setReverseShippingInfo(info: ShippingInfoBean) {
        tv_delivery_reserve_company.text = "${info.expressComName} ${info.expressNo}"
    }

    // Called by queryExpress only for the lookup started from the order's logisticNo, with isSelf
    // set to true.
    fun setLogisticsShippingInfo(info: ShippingInfoBean) {
        tv_delivery_reserve_company_self.text = "${info.expressComName} ${info.expressNo}"
    }

    /**
     * 根据不同的status状态改变不同的控件
     */
    private fun setView(pData: BagOrderInfoBean, expressInfo: BagShippingInfoBean) {
        // Only runs after both the order and shipping responses have arrived, so the status banner
        // stays blank until the second request succeeds.
        tv_status.text = pData.statusStr
        tv_header_time.text = pData.tip

        // The labelColor value "danger" gives #FF4141 and "normal" gives #FFD556; any other value,
        // including an empty one, gives #26C27B. The same mapping is repeated for the top view
        // below.
        setActionBarBackgroundColor(when {
            pData.labelColor == "danger" -> Color.parseColor("#FF4141")
            pData.labelColor == "normal" -> Color.parseColor("#FFD556")
            else -> Color.parseColor("#26C27B")
        })

        top_view.setBackgroundColor(when {
            pData.labelColor == "danger" -> Color.parseColor("#FF4141")
            pData.labelColor == "normal" -> Color.parseColor("#FFD556")
            else -> Color.parseColor("#26C27B")
        })

        // Title text and back icon follow the same three-way split: "normal" gets the dark text
        // #353535 and ic_back_btn, and the other cases get white text and the white arrow.
        setTitleTextColot(when {
            pData.labelColor == "danger" -> Color.parseColor("#ffffff")
            pData.labelColor == "normal" -> Color.parseColor("#353535")
            else -> Color.parseColor("#ffffff")
        })

        setBackIcon(when {
            pData.labelColor == "danger" -> R.mipmap.ic_left_arrow_white
            pData.labelColor == "normal" -> R.mipmap.ic_back_btn
            else -> R.mipmap.ic_left_arrow_white
        })

        address.visibility = if (pData.showRecAddressPanel) View.VISIBLE else View.GONE
        // The address view is filled only when the street address is non-empty; otherwise it keeps
        // whatever an earlier reload put there.
        if (pData.address.isNotEmpty()) {
            val bean = MyAddressBean()
            bean.name = pData.contactName
            bean.phone = pData.contactPhone
            bean.province = pData.province
            bean.county = pData.county
            bean.city = pData.city
            bean.address = pData.address
            bean.id = 1
            address.setAddress(bean)
        }

        ll_return_back_address.visibility = if (pData.showReturnAddressPanel) View.VISIBLE else View.GONE
        tv_appointment_time.text = pData.showReturnTime
        tv_shipping_name.text = pData.showReturnUser + " " + pData.showReturnPhone
        tv_shipping_address.text = pData.showReturnAddress

        // Each tracking row needs both a non-empty tracking number and the matching panel flag
        // from the order. The self-return row uses the stored logisticNo instead of the shipping
        // response.
        rl_logistics.visibility = if (!TextUtils.isEmpty(expressInfo.forwardShippingInfo.expressNo) && pData.showRecExpressPanel) View.VISIBLE else View.GONE
        rl_reserve_logistics.visibility = if (!TextUtils.isEmpty(expressInfo.reverseShippingInfo.expressNo) && pData.showReturnExpressPanel) View.VISIBLE else View.GONE
        rl_reserve_logistics_self.visibility = if (!TextUtils.isEmpty(logisticNo) && pData.showReturnExpressPanel) View.VISIBLE else View.GONE
        // Because && binds tighter than ||, status 40 shows the tip on its own, while status 50
        // shows it only when damageBtnShow is also true.
        tip.visibility = if (pData.status == 40 || pData.status == 50 && pData.damageBtnShow) View.VISIBLE else View.GONE
        // The bottom bar is shown when any of these nine flags is true. Otherwise it is hidden,
        // which also shrinks the spacer at the end of this method.
        ll_bottom.visibility = if (pData.damageBtnShow || pData.returnBtnShow || pData.confirmBtnShow || pData.buyBtnShow || pData.cancelConfirmBtnShow || pData.showSelfReturnBtn || pData.showReOrderBtn || pData.showReturnAward || pData.showCancelReturnButton) {
            View.VISIBLE
        } else {
            View.GONE
        }
        tv_cancel_appointment_btn.visibility = if (pData.showCancelReturnButton) View.VISIBLE else View.GONE
        tv_report_damage_btn.visibility = if (pData.damageBtnShow) View.VISIBLE else View.GONE

        // The label is reset on every call because the branch below may have changed it to the
        // self-return wording on an earlier reload.
        tv_return_back_btn.text = "预约归还"
        tv_return_back_btn.visibility = if (pData.returnBtnShow) View.VISIBLE else View.GONE
        tv_confirm_receive_btn.visibility = if (pData.confirmBtnShow) View.VISIBLE else View.GONE
        tv_buy_btn.visibility = if (pData.buyBtnShow) View.VISIBLE else View.GONE
        tv_cancel_post_goods.visibility = if (pData.cancelConfirmBtnShow) View.VISIBLE else View.GONE
        rl_logistics_self.visibility = if (pData.showSelfReturnBtn) View.VISIBLE else View.GONE

        // When self return is allowed together with buying or damage reporting, the separate
        // self-return row is hidden. The return button is reused with the "自行寄回" label. Its click
        // then depends on returnBtnShow: if that is false, it opens the self-delivery screen.
        if (pData.showSelfReturnBtn && (pData.buyBtnShow || pData.damageBtnShow)) {
            rl_logistics_self.visibility = View.GONE
            tv_return_back_btn.visibility = View.VISIBLE
            tv_return_back_btn.text = "自行寄回"
        }

        tv_appointment_again_btn.visibility = if (pData.showReOrderBtn) View.VISIBLE else View.GONE
        // The damage info row needs both a non-zero damageId and dealCheckResult, so the "已处理"
        // label set below is only visible when the row is hidden.
        rl_report_damage_info.visibility = if (pData.damageId != 0 && pData.dealCheckResult) View.VISIBLE else View.GONE
        damage_result_btn.text = if (pData.dealCheckResult) "点击处理" else "已处理"
        damage_result_btn.setBackgroundRes(if (pData.dealCheckResult) R.drawable.layout_btn_bg else R.drawable.layout_btn_unselected_bg)
        rl_show_history.visibility = if (pData.showHistoryPanel) View.VISIBLE else View.GONE
        // Sizes the bottom spacer after the visibilities above are set. It is 10dp when the bottom
        // bar is not shown, 140dp when the tip is also shown, and 100dp otherwise. isShown also
        // returns false if a parent is hidden.
        AppUtil.resizeView(bottom, 1, ConvertUtils.dp2px(if (!ll_bottom.isShown) 10.0f else (if (tip.isShown) 140.0f else 100.0f)))
    }

    //-----------------------------------------------------
    //                    net-request
    //-----------------------------------------------------

    /**
     * 显示可节省的金额
     */
    private fun confirmInfo() {
        // Passes the order id in the array argument rather than the map. On success it writes the
        // saving as ¥ plus the formatted number; a null result leaves the price text unchanged.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(bagOrderId.toString()), Urls.CONFIRM_INFO, object : RequestHelper.OnDataBack<ConfirmInfoBean> {
            override fun onData(pData: ConfirmInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    tv_price.text = "¥" + AppUtil.subZeroAndDot(pData.saveMoney.toString())
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 得到当前书袋内的书
     */
    private fun getBookListInBag() {
        // The order id goes in the parameter map under bagOrderId. The progress dialog is
        // dismissed in both callbacks, and getShippingInfo opens its own dialog afterwards.
        val map = ArrayMap<String, Any>()
        map.put("bagOrderId", this.bagOrderId)
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_BAG_ORDER_INFO, object : RequestHelper.OnDataBack<BagOrderInfoBean> {
            override fun onData(pData: BagOrderInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    orderCode = pData.orderCode
                    // Replaces the title from the intent position with the sequence the server
                    // reports.
                    title = "第" + pData.sequence.toString() + "个书袋"
                    iv_use_guide.visibility = if (pData.showUseGuide) View.VISIBLE else View.GONE
                    tip_return_award.visibility = if (pData.showReturnAward) View.VISIBLE else View.GONE
                    // Stamps every book with this bag's id and borrowing flag before any of them
                    // reach the adapter or footer.
                    for (bean in pData.bookVos) {
                        bean.bagOrderId = bagOrderId
                        bean.borrowing = pData.borrowing
                    }

                    returnBtnShow = pData.returnBtnShow
                    // Keeps only the first type 3 book; any further type 3 books are neither shown
                    // in the footer nor added to the list below.
                    box = if (pData.bookVos.any { it.type == 3 }) pData.bookVos.filter { it.type == 3 }[0] else ReadBookBean()
                    gdd = if (pData.bookVos.any { it.type == 6 }) pData.bookVos.filter { it.type == 6 }[0] else ReadBookBean()
                    setFooter(box, gdd)
                    setHeader(pData)
                    // The list gets all remaining books, so a bag with 5 books of which one is
                    // type 3 and one is type 6 shows 3 rows.
                    adapter.setNewData(pData.bookVos.filter { it.type != 3 && it.type != 6 })
                    damageReportId = pData.damageReportId
                    damageId = pData.damageId
                    // The self-return lookup starts before the shipping request. Its result writes
                    // to rl_reserve_logistics_self, which setView shows or hides once the shipping
                    // response arrives.
                    if (pData.logisticNo.isNotEmpty()) {
                        logisticNo = pData.logisticNo
                        queryExpress(logisticNo, 3, true)
                    }
                    // The order bean is passed along so setView can combine it with the shipping
                    // data; nothing on the page is laid out from the order alone.
                    getShippingInfo(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 获取快递信息 正向快递和反向快递
     */
    private fun getShippingInfo(bagOrderInfo: BagOrderInfoBean) {
        // The order code is sent in the array argument. If this request fails, setView never runs
        // for this reload, and the status, buttons and panels keep their earlier state.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(bagOrderInfo.orderCode), Urls.GET_SHIPPING_INFO, object : RequestHelper.OnDataBack<BagShippingInfoBean> {
            override fun onData(pData: BagShippingInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    // setView runs before the tracking lookups start, so the tracking rows are
                    // already visible or hidden when the carrier text arrives.
                    setView(bagOrderInfo, pData)
                    if (!TextUtils.isEmpty(pData.forwardShippingInfo.expressNo)) {
                        forwardShippingExpressNo = pData.forwardShippingInfo.expressNo
                        // A forward number is looked up with expressType 2, which queryExpress
                        // routes to setForwardShippingInfo.
                        queryExpress(pData.forwardShippingInfo.expressNo, 2)
                    }
                    if (!TextUtils.isEmpty(pData.reverseShippingInfo.expressNo)) {
                        reverseShippingExpressNo = pData.reverseShippingInfo.expressNo
                        // A reverse number is looked up with expressType 3, which queryExpress
                        // routes to setReverseShippingInfo.
                        queryExpress(pData.reverseShippingInfo.expressNo, 3)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 查询物流信息
     */
    private fun queryExpress(expressNo: String, expressType: Int, isSelf: Boolean = false) {
        // Shows no progress dialog, unlike the other requests here. When isSelf is true, the
        // result goes to the self-return row whatever expressType is; otherwise only type 3 counts
        // as reverse and every other type counts as forward.
        val map = ArrayMap<String, Any>()
        map.put("expressNo", expressNo)
        map.put("expressType", expressType)
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.QUERY_EXPRESS, object : RequestHelper.OnDataBack<ShippingInfoBean> {
            override fun onData(pData: ShippingInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    if (isSelf) {
                        setLogisticsShippingInfo(pData)
                    } else {
                        if (expressType == 3) {
                            setReverseShippingInfo(pData)
                        } else {
                            setForwardShippingInfo(pData)
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 确认收货
     */
    private fun receiveBag() {
        // On any non-null result, including false, the order is reloaded so the buttons reflect
        // the new state.
        val map = ArrayMap<String, Any>()
        map.put("bagOrderId", bagOrderId)
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.RECEIVE_BAG, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    getBookListInBag()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 取消订单
     */
    private fun cancelConfirm() {
        // The success callback ignores the returned value: it always shows the cancelled message
        // and closes the screen.
        val map = ArrayMap<String, Any>()
        map.put("bagOrderId", this.bagOrderId)
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CANCEL_CONFIRM, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                AppUtil.showShort("已取消书袋")
                finish()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 得到规则
     */
    private fun getConfigDetailInfo() {
        // Requests the rule configuration with queryType 15 and shows it in a popup only when the
        // result is non-null.
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map.put("queryType", 15)
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CONFIG_DETAIL_INFO, object : RequestHelper.OnDataBack<TaskRuleBean> {
            override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    ReturnBagAwardRulePopup(applicationContext, pData).showPopupWindow()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 取消预约,快递员取件
     */
    private fun cancelAppointment() {
        // Only an explicit true result reloads the order. A null or false result shows the message
        // that the courier is already coming to pick up the bag.
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map.put("orderCode", orderCode)
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CANEL_APPOINTMENT,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null && pData) {
                            getBookListInBag()
                        } else {
                            AppUtil.showShort("快递员正在上门取件中，无法取消预约")
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    // The base class handles the view first; a null view is ignored.
    override fun onClick(view: View?) {
        super.onClick(view)
        if (view != null) {
            when (view.id) {
                R.id.rl_show_history -> {
                    IntentHelper.showBagOrderHistoryActivity(applicationContext, this.bagOrderId)
                }
                R.id.tip_return_award -> {
                    getConfigDetailInfo()
                }
                R.id.tv_return_back_btn -> {
                    //预约归还
                    if (returnBtnShow) {
                        IntentHelper.showConfirmReturnActivity(applicationContext, bagOrderId)
                    } else {
                        //自行归还
                        IntentHelper.showExpressDeliverySelfActivity(applicationContext, bagOrderId)
                    }
                }
                R.id.tv_buy_btn -> {
                    IntentHelper.showBuyBookActivity(applicationContext, bagOrderId)
                }
                R.id.tv_report_damage_btn -> {
                    IntentHelper.showReportDamageNoticeActivity(applicationContext, this.bagOrderId)
                }
                R.id.tv_confirm_receive_btn -> {
                    // Receipt is confirmed only after the user taps OK; cancelling the dialog does
                    // nothing.
                    val content = DialogContent()
                    content.title = "是否确认收货？"
                    CommonDialogFragment.newInstance(content)
                            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    receiveBag()
                                }

                                override fun onClickCancel() {
                                }
                            })
                            .show(supportFragmentManager, "CommonDialogFragment")
                }
                R.id.tv_cancel_post_goods -> {
                    val content = DialogContent()
                    content.title = "是否确认取消该书袋？"
                    CommonDialogFragment.newInstance(content)
                            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    cancelConfirm()
                                }

                                override fun onClickCancel() {
                                }
                            })
                            .show(supportFragmentManager, "CommonDialogFragment")
                }
                R.id.tv_logistics_self_btn -> {
                    IntentHelper.showExpressDeliverySelfActivity(applicationContext, this.bagOrderId)
                }
                R.id.rl_logistics -> {
                    // Opens the tracking screen with type 2 only once a forward number has been
                    // stored from the shipping response.
                    if (forwardShippingExpressNo.isNotEmpty()) {
                        IntentHelper.showLogisticsInfoActivity(applicationContext, 2, forwardShippingExpressNo)
                    }

                }
                R.id.rl_reserve_logistics -> {
                    if (reverseShippingExpressNo.isNotEmpty()) {
                        IntentHelper.showLogisticsInfoActivity(applicationContext, 3, reverseShippingExpressNo)
                    }
                }
                R.id.rl_reserve_logistics_self -> {
                    // Uses type 8 when a self-return number is stored and type 3 when it is empty,
                    // passing logisticNo either way.
                    IntentHelper.showLogisticsInfoActivity(applicationContext, if (logisticNo.isNotEmpty()) 8 else 3, logisticNo)
                }
                R.id.rl_report_damage_info -> {
                    // A damage report id opens the first detail screen with the literal 1; failing
                    // that, a damage id opens the V2 screen. With both at 0, nothing opens.
                    if (damageReportId != 0) {
                        IntentHelper.showDamageReportDetailActivity(applicationContext, 1, bagOrderId)
                    } else if (damageId != 0) {
                        IntentHelper.showDamageReportDetailV2Activity(applicationContext, bagOrderId)
                    }
                }
                R.id.tip -> {
                    SimpleDialogFragment.newInstance(R.layout.dialog_report_damage_notice)
                            .show(supportFragmentManager, "SimpleDialogFragment")
                }

                R.id.ll_connect_to_service -> {
                    // A non-empty service time text means the dialog is shown first, with that
                    // text as its body. Tapping OK still opens the customer service screen. An
                    // empty value opens that screen directly.
                    val serviceTime = BaseApplication.getInstance().customServiceTime
                    if (serviceTime.isNotEmpty()) {
                        val content = DialogContent()
                        content.title = "当前非服务时间段"
                        content.content = BaseApplication.getInstance().customServiceTime
                        content.ok = "知道了"
                        content.showCancelBtn = false
                        content.gravity = Gravity.START
                        CommonDialogFragment.newInstance(content)
                                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                    override fun onClickCancel() {
                                    }

                                    override fun onClickOk() {
                                        IntentHelper.showQiyuActivity(applicationContext)
                                    }
                                })
                                .show(supportFragmentManager, "CommonDialogFragment")
                    } else {
                        IntentHelper.showQiyuActivity(applicationContext)
                    }
                }

                R.id.tv_cancel_appointment_btn -> {
                    // The pickup appointment is cancelled only after the user confirms; the cancel
                    // button label reads "暂不取消".
                    val content = DialogContent()
                    content.title = "确认取消书袋取件预约？"
                    content.cancel = "暂不取消"
                    content.ok = "确认取消"
                    content.showCancelBtn = true
                    CommonDialogFragment.newInstance(content)
                            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    cancelAppointment()
                                }

                                override fun onClickCancel() {
                                }
                            })
                            .show(supportFragmentManager, "CommonDialogFragment")
                }
                R.id.tv_appointment_again_btn -> {
                    // Opens the same return appointment screen as the return button does when
                    // returnBtnShow is true.
                    IntentHelper.showConfirmReturnActivity(applicationContext, bagOrderId)
                }
                R.id.damage_result_btn -> {
                    IntentHelper.showDamageReportDetailV2Activity(applicationContext, bagOrderId)
                }
            }

        }
    }
}
