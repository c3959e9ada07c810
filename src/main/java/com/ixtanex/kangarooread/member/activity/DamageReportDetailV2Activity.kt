/*
 * Shows one damage report as a list of damaged books, each with its cover, remark, prices and a
 * grid of photos, plus a bottom bar whose controls depend on the report's payment state. onCreate
 * configures the list, pins the bottom layout and wires its two click handlers. onResume then
 * calls getDamage. On success that fills damageOrderId, status and creditPayFree, refreshes the
 * bottom bar and replaces the adapter data. Both click handlers read those fields, so before a
 * response arrives damageOrderId is still 0.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.DamageReportDetailBean
import com.ixtanex.kangarooread.member.entity.UserDamageSubOrderVos
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import com.scwang.smartrefresh.layout.api.RefreshLayout

class DamageReportDetailV2Activity : BaseListActivity() {

    /**
     * Server id of the damage order, 0 until getDamage receives data; the click handlers and
     * payment requests use it.
     */
    private var damageOrderId: Int = 0
    /**
     * Read once from the "id" extra; 0 when the extra is missing, in which case getDamage leaves
     * it out of the request.
     */
    private val bagOrderId: Int by lazy {
        intent.getIntExtra("id",0)
    }

    /**
     * Read from the "id_" extra and sent as damageOrderId in the request, only when non-zero.
     */
    private val damageId: Int by lazy {
        intent.getIntExtra("id_",0)
    }

    /**
     * Inflated with the RecyclerView's parent so its layout params resolve, but not attached;
     * onCreate appends it as the list footer.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(R.layout.empty_view_145dp,findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)
    }

    private val adapter: DamageReportAdapter by lazy {
        DamageReportAdapter(ArrayList())
    }

    /**
     * Both fields are overwritten by every successful response and decide which page the bottom
     * button opens.
     */
    private var status: Int = 0
    private var creditPayFree: Boolean = false

    private inner class DamageReportAdapter(List: MutableList<UserDamageSubOrderVos>) :
        CommonAdapter<UserDamageSubOrderVos>(R.layout.item_damage_report_v2, List) {


        /**
         * A null item leaves the recycled row showing whatever it was last bound to.
         */
        override fun convert(helper: BaseViewHolder, item: UserDamageSubOrderVos?) {
            if (item != null) {
                helper.getView<SimpleDraweeView>(R.id.simple_bookImage).setImageURI(item.bookVo.coverPicture)
                helper.getView<TextView>(R.id.tv_origin_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                helper
                    .setText(R.id.tv_reason, item.sellerRemark)
                    .setText(R.id.tv_title, item.bookVo.saleTitle)
                    .setText(R.id.tv_payPrice, "¥" + AppUtil.subZeroAndDot(item.payAmount.toString()))
                    .setText(R.id.tv_origin_price, "原价：¥" + AppUtil.subZeroAndDot(item.bookVo.marketPrice.toString()))
                    .setGone(R.id.rv_images, !item.imgArr.isEmpty())
                    .setGone(R.id.tv_origin_price,item.bookVo.type != 3 && item.bookVo.type != 6)


                // Rows are recycled, so the layout manager and decoration are added only the first
                // time; without the count check each rebind would stack another 10dp spacing
                // decoration.
                if (helper.getView<RecyclerView>(R.id.rv_images).layoutManager == null) {
                    helper.getView<RecyclerView>(R.id.rv_images).layoutManager =
                        GridLayoutManager(applicationContext, 4)
                }
                if (helper.getView<RecyclerView>(R.id.rv_images).itemDecorationCount == 0) {
                    helper.getView<RecyclerView>(R.id.rv_images).addItemDecoration(
                        GridItemDecoration(
                            ConvertUtils.dp2px(10f),
                            4,
                            false
                        )
                    )
                }
                // A fresh inner adapter is built on every bind over this item's imgArr, so the
                // grid always shows the current item's photos.
                helper.getView<RecyclerView>(R.id.rv_images).adapter =
                    object : CommonAdapter<String>(R.layout.item_user_home_image, item.imgArr) {
                        override fun convert(helper: BaseViewHolder, url: String?) {
                            url?.apply {
                                helper.setGone(R.id.v_video_tag, false)
                                helper.getView<SimpleDraweeView>(R.id.image).setImageURI(url)
                            }
                        }
                    }
                (helper.getView<RecyclerView>(R.id.rv_images).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
                    IntentHelper.showImagePreviewActivity(
                        mContext,
                        item.imgArr,
                        position
                    )
                }
            }

        }
    }

    override fun getActionBarTitle(): String {
        return "仓库质检意见"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
    }


    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paging and pull-to-refresh are off, so onRefresh and onLoadmore stay empty and the data
        // is loaded only from onResume.
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setBackgroundColor(Color.WHITE)
        setCoverLayout(R.layout.footer_damage_report)
        setCoverLayoutGravity(Gravity.BOTTOM)
        adapter.addFooterView(footerView)
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_show_order).setOnClickListener {
            // Taps before the first successful response are ignored because damageOrderId is still
            // 0.
            if (damageOrderId != 0) {
                IntentHelper.showOrderDetailActivity(
                    applicationContext,
                    10,
                    bagOrderId,
                    damageOrderId
                )
            }
        }
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.button).setOnClickListener {
            // Unpaid damage without a credit waiver goes to payment; otherwise show the question page
            if (status == 0 && damageOrderId != 0 && !creditPayFree) {
                // Example: status 0, creditPayFree false and damageOrderId 5 opens order creation
                // with bagOrderId and 5. Status 0 with creditPayFree true falls to the question
                // page, as does any non-zero status.
                IntentHelper.showCreateDamagerOrderActivity(applicationContext, bagOrderId, damageOrderId)
            } else {
                IntentHelper.showDamageReportQuestionActivity(applicationContext,damageOrderId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from the payment or question page shows the
        // updated status.
        getDamage()
    }

    private fun setBottomButtonText(str: String) {
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<CustomButton>(R.id.button).setText(str)
    }

    private fun setBottomBtnVisible(status: Int) {
        // Status 0 shows only the action button row, a positive status shows only the order link,
        // and a negative status hides both.
        findViewById<LinearLayout>(R.id.ll_btn).visibility = if (status == 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_show_order).visibility = if (status > 0) View.VISIBLE else View.GONE
    }


    private fun setBottomCreditTip(creditPayFree: Boolean, creditDes: String) {
        // Reads the status field rather than a parameter, so it must run after status is assigned
        // from the response. The tip also needs creditPayFree and a non-empty description.
        findViewById<LinearLayout>(R.id.ll_credit_tip).visibility = if (status == 0 && creditPayFree && !creditDes.isEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_credit_tip).text = creditDes
    }

    private fun getDamage() {
        val params: ArrayMap<String, Any> = ArrayMap()
        // Each id is sent only when non-zero, so a missing extra never reaches the request as 0.
        if (damageId != 0) {
            params["damageOrderId"] = damageId
        }
        if (bagOrderId != 0) {
            params["bagOrderId"] = bagOrderId
        }
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.GET_DAMAGE,
            object : RequestHelper.OnDataBack<DamageReportDetailBean> {

                override fun onData(
                    pData: DamageReportDetailBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    // A null body only closes the progress dialog and keeps the previous state and
                    // list.
                    pData?.apply {
                        this@DamageReportDetailV2Activity.damageOrderId = id
                        this@DamageReportDetailV2Activity.status = pData.status
                        this@DamageReportDetailV2Activity.creditPayFree = pData.creditPayFree
                        setBottomBtnVisible(this@DamageReportDetailV2Activity.status)
                        // Example: status 0, creditPayFree false and payAmount 12.50 gives a
                        // payment label whose amount is formatted by subZeroAndDot. Status 0 with
                        // creditPayFree true gives the study label, and any other status gives the
                        // paid label.
                        setBottomButtonText(
                            if (pData.status == 0 && !pData.creditPayFree) {
                                "赔付 ¥" + AppUtil.subZeroAndDot(payAmount.toString())
                            } else if(pData.status == 0 && pData.creditPayFree) "去学习" else "已赔付"
                        )
                        setBottomCreditTip(pData.creditPayFree, pData.creditDes)
                        // Replaces the whole list, so each resume shows exactly the server's
                        // current sub-orders.
                        adapter.setNewData(pData.damageSubOrderVoList)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // The message toast appears only when a status object is returned; the dialog
                    // is closed either way.
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            }
        )
    }

    /**
     * Posts damageOrderId and passes the result to the Alipay callback together with the
     * damage-pay type, the same id and the value 10 that the order-detail link also uses.
     */
    private fun alipay() {
        val map: ArrayMap<String, Any> = ArrayMap()
        map["orderId"] = damageOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this, 1,
            map, null, Urls.DAMAGE_ORDER_PAY_ALIPAY,
            AliPayOnDataBack(this, Constants.PAYMENT.DAMAGE_PAY, damageOrderId, 10)
        )
    }

    /**
     * Same flow as alipay but against the WeChat endpoint and callback; this map's value type
     * allows null.
     */
    private fun wechatpay() {

        val map: ArrayMap<String, Any?> = ArrayMap()
        map["orderId"] = damageOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this, 1,
            map, null, Urls.DAMAGE_ORDER_PAY_WECHAT,
            WechatPayOnDataBack(this, Constants.PAYMENT.DAMAGE_PAY, damageOrderId, 10)
        )
    }


}
