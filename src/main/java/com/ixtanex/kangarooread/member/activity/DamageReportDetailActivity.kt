/*
 * Shows the damage sub-orders of one bag order in one of two modes, chosen by the "TYPE" intent
 * extra. Mode 1 fetches the damage report list and only displays it. Any other mode fetches the
 * damage record, lays a bottom button over the list, and lets the user pay the damage through
 * Alipay or WeChat Pay. Each onResume starts a fetch, and the damage fetch stores damageOrderId
 * and status, which onClick later checks before it opens the payment dialog. The overrides give
 * the base list screen its layout manager, item spacing and adapter.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.member.entity.DamageReportDetailBean
import com.ixtanex.kangarooread.member.entity.UserDamageSubOrderVos
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import com.scwang.smartrefresh.layout.api.RefreshLayout

class DamageReportDetailActivity : BaseListActivity() {
    /**
     * Defaults to 1 when the extra is missing. Mode 1 is the read-only report, and every other
     * value selects the payable damage view.
     */
    private val type:Int by lazy { intent.getIntExtra("TYPE", 1) }
    /**
     * Defaults to 0 when absent, and is sent unchanged as "bagOrderId" by both fetches.
     */
    private val bagOrderId:Int by lazy { intent.getIntExtra("id",0) }
    /**
     * Stays 0 until getDamage succeeds, and onClick will not open payment while it is 0.
     */
    private var damageOrderId = 0
    /**
     * Set from the damage record. When it is 0 the button shows the amount due and clicks open
     * payment; any other value shows the paid label.
     */
    private var status = 0
    /**
     * One lazy adapter instance is shared by setAdapter, the footer added in onCreate and both
     * fetch callbacks, so new data reaches the displayed list.
     */
    private val adapter by lazy {
        object : CommonAdapter<UserDamageSubOrderVos>(R.layout.item_report_detail, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: UserDamageSubOrderVos?) {
                item?.let {
                    helper.getView<Book>(R.id.item_book).setBookImage(item.bookVo.coverPicture)
                    // In this BaseViewHolder, setGone(id, flag) shows the view when flag is true
                    // and hides it otherwise. Current price shows only in mode 2, and original
                    // price only in mode 2 with a nonzero market price. Damage type shows only in
                    // mode 1 for non-packaging items, and the reply row only when staffReply is
                    // non-empty. For reportType 2 (packaging), the fixed label replaces the title
                    // and the cover and description are hidden.
                    helper.setText(R.id.tv_name,
                                   if (it.reportType == 2) "包装报损" else "《${item.bookVo.saleTitle}》")
                        .setText(R.id.tv_price, "¥ ${AppUtil.subZeroAndDot(item.bookVo.salePrice.toString())}")
                        .setText(R.id.tv_origin_price, "¥ ${AppUtil.subZeroAndDot(item.bookVo.marketPrice.toString())}")
                        .setText(R.id.tv_damage_type, "破损类型：${it.damageTypeText}")
                        .setText(R.id.tv_desc,
                                 when {
                                     // The user's remark takes precedence over the seller's
                                     // remark, and the text is empty when both are null or empty.
                                     !it.userRemark.isNullOrEmpty() -> "报损说明：${it.userRemark}"
                                     !it.sellerRemark.isNullOrEmpty() -> "报损说明：${it.sellerRemark}"
                                     else -> ""
                                 })
                        .setGone(R.id.tv_price, type == 2).setGone(R.id.tv_origin_price,
                                                                   type == 2 && it.bookVo.marketPrice != 0F)
                        .setGone(R.id.tv_damage_type, type == 1 && it.reportType != 2)
                        .setGone(R.id.tv_desc, it.reportType != 2).setGone(R.id.item_book, it.reportType != 2)
                        .setGone(R.id.ll_reply, it.staffReply.isNotEmpty())
                        .setText(R.id.tv_reply, it.staffReply)


                    // Draws the original price struck through so it reads as the pre-discount
                    // price.
                    helper.getView<TextView>(R.id.tv_origin_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    // Recycled holders keep their layout manager and decorations, so both are set
                    // only once per holder. Adding the decoration on every bind would stack the
                    // 15dp spacing again each time.
                    if (helper.getView<RecyclerView>(R.id.recycleview).layoutManager == null) {
                        helper.getView<RecyclerView>(R.id.recycleview).layoutManager =
                                GridLayoutManager(this@DamageReportDetailActivity.applicationContext, 4)
                    }
                    if (helper.getView<RecyclerView>(R.id.recycleview).itemDecorationCount == 0) {
                        helper.getView<RecyclerView>(R.id.recycleview)
                            .addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 4, false))
                    }
                    // A new 4-column image adapter is built on every bind from this item's imgArr.
                    // Tapping image i opens the preview over the whole list, starting at index i.
                    helper.getView<RecyclerView>(R.id.recycleview).adapter = object : CommonAdapter<String>(
                            R.layout.item_image_ratio_1_v2, it.imgArr) {
                        override fun convert(helper: BaseViewHolder, it: String?) {
                            // A null URL is skipped and the image view is left as it is.
                            it?.let { helper.getView<SimpleDraweeView>(R.id.image).setImageURI(it) }
                        }
                    }
                    (helper.getView<RecyclerView>(R.id.recycleview).adapter as CommonAdapter<*>).setOnItemClickListener { _, _, i ->
                        IntentHelper.showImagePreviewActivity(this@DamageReportDetailActivity.applicationContext,  it.imgArr, i)
                    }

                }
            }
        }
    }
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(10f),
                                                ConvertUtils.dp2px(15f),
                                                ConvertUtils.dp2px(15f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun getActionBarTitle(): String {
        // Mode 1 shows the damage information title, and every other mode shows the follow-up
        // damage title.
        return if (type == 1) "报损信息" else "追损说明"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F7F7F7"))
        // With both refresh and load-more disabled, the empty onRefresh and onLoadmore below have
        // nothing to handle.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        // Only the payable mode gets the cover button. It first reads "已赔付" until getDamage
        // replaces the text.
        if (type != 1) {
            setCoverLayout(R.layout.cover_report_damage)
            setCoverLayoutGravity(Gravity.BOTTOM)
            setBottomButtonText("已赔付")
            // The click goes to this activity's onClick, which handles tv_btn.
            findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_btn).setOnClickListener(this)
            // A 150dp footer lets the last item scroll above the bottom cover instead of staying
            // hidden behind it.
            AppUtil.addBottomFooter(applicationContext, ConvertUtils.dp2px(150f), adapter)
        }
    }

    /**
     * Fetching on every resume means that coming back from a payment screen reloads status and the
     * button text.
     */
    override fun onResume() {
        super.onResume()
        if (type == 1) {
            getDamageReportList()
        } else {
            getDamage()
        }
    }

    override fun onRefresh(refreshlayout : RefreshLayout) {
    }

    override fun onLoadmore(refreshlayout : RefreshLayout) {
    }

    private fun setBottomButtonText(text: String) {
        // Needs the cover layout from onCreate, so only the payable mode may call this.
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_btn).text = text
    }

    private fun getDamageReportList() {
        val map = ArrayMap<String, Any>()
        map["bagOrderId"] = bagOrderId
        // The progress dialog shown here is dismissed in both onData and onFail.
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
                      0,
                      map,
                      null,
                      Urls.GET_DAMAGE_REPORT_LIST,
                      object : RequestHelper.OnDataBack<DamageReportDetailBean> {
                          override fun onData(pData : DamageReportDetailBean?,
                                              hasMore : Boolean?,
                                              dataCount : String?) {
                              dismissProgressDialog()
                              pData?.let {
                                  // The report response fills the list from userDamageSubOrderVos,
                                  // whereas getDamage uses damageSubOrderVoList. A null response
                                  // leaves the list unchanged.
                                  adapter.setNewData(pData.userDamageSubOrderVos)
                              }
                          }

                          override fun onFail(resultStatus : ResultStatusBean?) {
                              dismissProgressDialog()
                              // A failure that carries no status object dismisses the dialog
                              // without showing any message.
                              resultStatus?.let { AppUtil.showShort(it.message) }
                          }

                      })
    }

    private fun getDamage() {
        val map = ArrayMap<String, Any>()
        map["bagOrderId"] = bagOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
                      0,
                      map,
                      null,
                      Urls.GET_DAMAGE,
                      object : RequestHelper.OnDataBack<DamageReportDetailBean> {
                          override fun onData(pData : DamageReportDetailBean?,
                                              hasMore : Boolean?,
                                              dataCount : String?) {
                              dismissProgressDialog()
                              pData?.let {
                                  // These two fields are what onClick checks, so they must be
                                  // stored before the button can start a payment.
                                  damageOrderId = it.id
                                  status = it.status
                                  // For example, status 1 gives "已赔付", while status 0 shows "赔付 ¥"
                                  // followed by payAmount as formatted by AppUtil.subZeroAndDot.
                                  setBottomButtonText(if (it.status == 0) "赔付 ¥${AppUtil.subZeroAndDot(it.payAmount.toString())}" else "已赔付")
                                  adapter.setNewData(pData.damageSubOrderVoList)
                              }

                          }

                          override fun onFail(resultStatus : ResultStatusBean?) {
                              dismissProgressDialog()
                              resultStatus?.let { AppUtil.showShort(it.message) }
                          }

                      })
    }

    /**
     * A transparent bar, together with isImmerse returning true, lets the light grey background
     * show through at the top.
     */
    override fun getActionBarBackgroundColor(): Int { //透明
        return Color.TRANSPARENT
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }
    /**
     * Posts the stored damageOrderId as "orderId". The response is handled by AliPayOnDataBack,
     * which receives this activity, the damage payment type and the same order id.
     */
    private fun alipay() {
        val map = ArrayMap<String, Any>()
        map["orderId"] = damageOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
                      1,
                      map,
                      null,
                      Urls.DAMAGE_ORDER_PAY_ALIPAY,
                      AliPayOnDataBack(this, Constants.PAYMENT.DAMAGE_PAY, damageOrderId, 10))
    }

    /**
     * Works the same way as alipay, but uses the WeChat endpoint and hands the response to
     * WechatPayOnDataBack.
     */
    private fun wechatpay() {
        val map = ArrayMap<String, Any>()
        map["orderId"] = damageOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
                      1,
                      map,
                      null,
                      Urls.DAMAGE_ORDER_PAY_WECHAT,
                      WechatPayOnDataBack(this,
                                          Constants.PAYMENT.DAMAGE_PAY,
                                          damageOrderId,
                                          10))
    }

    override fun onClick(view : View?) {
        super.onClick(view)
        when(view?.id){
            R.id.tv_btn->{
                // The payment dialog opens only for an unpaid, loaded record. Before getDamage
                // succeeds, or once status is nonzero, tapping the button does nothing.
                if(status ==0 && damageOrderId != 0) PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener {
                    override fun onAliPay() {
                        alipay()
                    }

                    override fun onWechatPay() {
                        wechatpay()
                    }
                }).showPopupWindow()
            }
        }
    }
}
