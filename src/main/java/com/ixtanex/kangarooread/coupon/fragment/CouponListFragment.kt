/*
 * Shows the user's coupons in a paged list and lets them expand a coupon's rules, use it, or give
 * it to someone else. Each server request goes through RequestHelper and brackets itself with the
 * progress dialog. The shared pageNum field decides whether a response replaces the list or is
 * appended to it. Giving a coupon away follows one of two paths. In the first, an exchange code is
 * fetched, shared over WeChat, and then confirmed or cancelled. In the second, a phone number
 * entered in TransferCouponFragment comes back through onEnterText, is resolved to a nickname, and
 * after a confirmation dialog the coupon is transferred and page 1 is reloaded.
 */
package com.ixtanex.kangarooread.coupon.fragment

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.buy_card.entity.TransferCodeBean
import com.ixtanex.kangarooread.buy_card.entity.TransferNickNameBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.member.entity.CouponBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.dialog.TransferCouponFragment
import com.ixtanex.kangarooread.utils.popup.ChooseTransferModePopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import org.json.JSONObject
import java.lang.ref.WeakReference

class CouponListFragment : BaseListFragment(), TransferCouponFragment.OnEnterTextListener {
    
    /**
     * One adapter is created lazily and reused for every load. A full bind goes through convert,
     * while a rules toggle goes through convertPayloads.
     */
    private val adapter: CommonAdapter<CouponBean> by lazy {
        object : CommonAdapter<CouponBean>(R.layout.item_coupon_v2, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: CouponBean?) {
                item?.let {
                    // A zero value means the coupon shows its moneyDes text instead of a number,
                    // so the smaller 24sp size is used for it. Numeric values get 31sp.
                    helper.getView<TextView>(R.id.tv_coupon_value).textSize = if (item.value == 0f) 24f else 31f
                    // setGone(id, flag) shows the view when the flag is true and hides it
                    // otherwise. For example, the unit and minimum-spend labels appear only for
                    // coupons with a non-zero value. The three child click listeners registered
                    // here are handled in initData.
                    val holder = helper.addOnClickListener(R.id.ll_show_rule)
                            .addOnClickListener(R.id.ll_share_coupon)
                            .addOnClickListener(R.id.ll_use_coupon)
                            .setText(R.id.tv_coupon_title, item.title)
                            .setText(R.id.tv_coupon_valid_time, item.startUseTime)
                            .setGone(R.id.tv_rest_time, item.overDueDes.isNotEmpty())
                            .setText(R.id.tv_rest_time, item.overDueDes)
                            .setText(R.id.tv_coupon_value, if (item.value == 0f) item.moneyDes else AppUtil.subZeroAndDot(item.value.toString()))
                            .setText(R.id.tv_coupon_unit, item.unit)
                            .setGone(R.id.tv_coupon_unit, item.value != 0f)
                            .setText(R.id.tv_rest_limit_price, item.requiredMoney)
                            .setGone(R.id.tv_rest_limit_price, item.value != 0f)
                            .setGone(R.id.ll_use_coupon, item.showUseButton)
                            .setGone(R.id.ll_share_to_friends, item.transferable)
                            .setGone(R.id.line_share_to_friends, item.transferable)

                    // Joins ruleList with newlines, leaving no trailing newline after the entry
                    // that equals the last element. An empty list leaves the rule text blank.
                    var rule = ""
                    for (ruleStr in item.ruleList) {
                        rule += if (ruleStr == item.ruleList[item.ruleList.size - 1]) ruleStr else ruleStr + "\n"
                    }
                    holder.setText(R.id.tv_rule, rule)
                            .setGone(R.id.tv_rule, item.showRule)
                    // The arrow points up (-90°) while the rules are expanded and down (90°) while
                    // they are collapsed. convertPayloads mirrors this line.
                    helper.getView<View>(R.id.iv_arrow).rotation = if (item.showRule) -90f else 90f
                }
            }

            /**
             * Runs for notifyItemChanged(position, "showRule") from the rules click. Only the rule
             * visibility and arrow are updated, so the rest of the card is not rebound.
             */
            override fun convertPayloads(helper: BaseViewHolder, item: CouponBean?, payloads: MutableList<Any>) {
                // An empty payload list means a plain change notification, and this override then
                // does nothing.
                if (payloads.isNotEmpty()) {
                    item?.let {
                        helper.setGone(R.id.tv_rule, it.showRule)
                                .getView<View>(R.id.iv_arrow)
                                .rotation = if (it.showRule) -90f else 90f
                    }
                }
            }
        }
    }


    /**
     * Footer shown when no more pages exist. It is inflated against the RecyclerView's parent only
     * to get layout params, without being attached. The first access needs the fragment's view to
     * exist, which the view check in getCouponList guarantees.
     */
    private val notDataView: View by lazy { LayoutInflater.from(activity)
            .inflate(R.layout.no_data_view, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }
    

    override fun initView() {
        // Pull-to-refresh is turned off. The list is reloaded from onResume and after a successful
        // transfer instead.
        setEnableRefresh(false)
    }

    override fun registerEventbus(): Boolean = false

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration = LinearTopItemDecoration(ConvertUtils.dp2px(10f))

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun initData() {
        // Dispatches the three child clicks that convert registered on each card.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Flips the stored flag first so the payload bind reads the new state.
                R.id.ll_show_rule -> {
                    (adapter.data[position] as CouponBean).showRule = !(adapter.data[position] as CouponBean).showRule
                    adapter.notifyItemChanged(position, "showRule")
                }
                R.id.ll_share_coupon -> {
                    // Returns early when the fragment is detached, because the popup needs a live
                    // activity.
                    context ?: return@setOnItemChildClickListener
                    val bean = adapter.data[position] as CouponBean
                    if (bean.transferable) {
                        // Popup choice 0 starts the WeChat exchange-code path. Any other choice
                        // opens the phone-number input, whose result returns through onEnterText
                        // with the coupon id as a string.
                        val listener = object : OnItemClickListener {
                            override fun OnItemClick(position: Int) {
                                when (position) {
                                    0 -> getTransferCode(bean.userCouponId)
                                    else -> TransferCouponFragment.newInstance("", bean.userCouponId.toString(),
                                            this@CouponListFragment)
                                            .show(childFragmentManager, "CommentInputFragment")
                                }
                            }
                        }
                        ChooseTransferModePopup(requireActivity(), listener).showPopupWindow()
                    } else {
                        AppUtil.showShort("该优惠券不支持转赠")
                    }
                }
                R.id.ll_use_coupon -> {
                    val bean = adapter.data[position] as CouponBean
                    // Type 8 coupons are redeemed directly on the server after a confirmation
                    // dialog. All other types open a separate screen for using the coupon.
                    if (bean.type == 8) {
                        val content = DialogContent()
                        content.content = "马上使用书袋券？"
                        content.ok = "确定"
                        content.cancel = "取消"
                        CommonDialogFragment.newInstance(content)
                                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                    override fun onClickOk() {
                                        useBagVoucher(bean.userCouponId)
                                    }

                                    override fun onClickCancel() {}
                                }).show(childFragmentManager, "CommonDialogFragment")
                    } else {
                        IntentHelper.showUseTicketActivity(context, (adapter.data[position] as CouponBean).userCouponId)
                    }
                }
            }
        }
    }

    /**
     * Also reachable only if refresh is enabled later. It restarts at page 1 like every other
     * reload.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) = updateData()

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // pageNum is advanced before the request so the response handler can tell an append from a
        // replace. onFail steps it back.
        ++pageNum
        getCouponList()
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 on every resume, so changes made on other screens, such as using a
        // coupon, show up when the user returns.
        updateData()
    }

    /* 获取转赠优惠券兑换码 */
    private fun getTransferCode(userCouponId: Int) {
        // The progress dialog stays up until the request returns in onData or onFail.
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map.put("quantity", 1)
        map.put("source", 2)
        map.put("userCouponId", userCouponId)
        RequestHelper.doBaseRequest<TransferCodeBean>(requireActivity(), 1, map, null, Urls.TRANSFER_COUPON_CODE,
                object : RequestHelper.OnDataBack<TransferCodeBean> {
                    override fun onData(pData: TransferCodeBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // A missing body only closes the dialog, and nothing is shown.
                        pData?.let { showPresentWechatDialog(it.exchangeCode) }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        AppUtil.showShort(resultStatus?.message)
                    }

                })
    }

    /* 转赠优惠券给微信好友 */
    private fun showPresentWechatDialog(exchangeCode: String?) {
        // After a code is issued, the user either shares it or cancels. Cancelling releases the
        // code on the server.
        val content = DialogContent()
        content.title = "确认发券？"
        content.content = "优惠券领取后不可撤回\n请微信私聊发送给你的好友"
        CommonDialogFragment.newInstance(content)
                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        Share2WX.Builder().apply {
                            mActivity = WeakReference(requireActivity())
                            thumb = "https://cdn.reader-app.example/mp-assets/transfer_coupon.png"
                            // The share title and the mini-program path are built from the current
                            // user's nickname and id on BaseApplication. The path carries the
                            // exchange code as its code parameter.
                            title = "${BaseApplication.getInstance().user_2.accountVo.nickname}赠送给你一张优惠券，点击立即领取"
                            description = ""
                            path = "/subPkg/extend/pages/fetch-coupon/index?code=$exchangeCode&shareId=${BaseApplication.getInstance().user_2.id}"
                            shareListener = object : UMShareListener {
                                override fun onResult(platform: SHARE_MEDIA?) {
                                    dismissProgressDialog()
                                }

                                override fun onCancel(platform: SHARE_MEDIA?) {
                                    dismissProgressDialog()
                                }

                                override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                                    dismissProgressDialog()
                                }

                                // Confirms the exchange code on the server as soon as sharing
                                // starts, before the share outcome is known. The progress dialog
                                // opened here is closed by whichever of result, cancel or error
                                // arrives.
                                override fun onStart(platform: SHARE_MEDIA?) {
                                    showProgressDialog()
                                    confirmTransferCode(exchangeCode)
                                }
                            }
                        }
                                .build()
                                .share()
                    }

                    override fun onClickCancel() {
                        // Declining the confirmation hands the code back so it is not left
                        // pending.
                        cancelTransferCode(exchangeCode)
                    }
                }).show(childFragmentManager, "CommonDialogFragment")
    }

    /**
     * Marks the exchange code as sent. Success is silent, and only a failure message is shown.
     */
    private fun confirmTransferCode(exchangeCode: String?) {
        val map = ArrayMap<String, Any?>()
        map.put("exchangeCode", exchangeCode)
        RequestHelper.doBaseRequest<JSONObject>(requireActivity(), 0, map, null, Urls.CONFIRM_TRANSFER_COUPON,
                object : RequestHelper.OnDataBack<JSONObject> {
                    override fun onData(pData: JSONObject?, hasMore: Boolean?, dataCount: String?) {
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        AppUtil.showShort(resultStatus?.message)
                    }

                })
    }

    /* 取消转赠优惠券 */
    private fun cancelTransferCode(exchangeCode: String?) {
        val map = ArrayMap<String, Any?>()
        map.put("exchangeCode", exchangeCode)
        // Both outcomes are ignored, so cancelling never shows feedback.
        RequestHelper.doBaseRequest<JSONObject>(requireActivity(), 1, map, null, Urls.CANCEL_TRANSFER_COUPON,
                object : RequestHelper.OnDataBack<JSONObject> {
                    override fun onData(pData: JSONObject?, hasMore: Boolean?, dataCount: String?) {
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                    }

                })
    }


    /**
     * Every full reload goes through here, and it always restarts at page 1.
     */
    private fun updateData() {
        pageNum = 1
        getCouponList()
    }

    private fun getCouponList() {
        // Skips the request when the fragment is detached, since requireActivity below would
        // throw.
        activity ?: return
        val map = ArrayMap<String, Any>()
        map.put("pageNum", pageNum)
        // size is supplied by BaseListFragment together with pageNum.
        map.put("size", size)
        map.put("status", 1)
        showProgressDialog()
        RequestHelper.doBaseRequest<List<CouponBean>>(requireActivity(), 0, map, null, Urls.COUPON_LIST,
                object : RequestHelper.OnDataBack<List<CouponBean>> {
                    override fun onData(pData: List<CouponBean>?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // A non-empty page 1 replaces the list, and a non-empty later page is
                        // appended. An empty page 1 clears the list. An empty later page leaves it
                        // unchanged. For example, with pageNum 3 and an empty response, the
                        // existing items stay.
                        if (pData?.isNotEmpty() == true){
                            if (pageNum == 1) adapter.setNewData(pData)
                            else adapter.addData(pData)
                        }else{
                            if (pageNum == 1) adapter.setNewData(ArrayList())
                        }
                        finishRefresh()
                        finishLoadmore()
                        // A missing hasMore is treated as the last page.
                        setHasMorePages(hasMore ?: false)
                        // The footer needs the view, because notDataView's lazy inflation reads
                        // it.
                        view ?: return
                        notDataView.findViewById<TextView>(R.id.tv_no_data).text = "没有更多了"
                        // When more pages exist, the footer is removed. On the last page it is
                        // added only if no footer is present yet, so repeated last-page loads
                        // never stack footers.
                        if (hasMore == true) adapter.removeAllFooterView()
                        else if (adapter.footerLayoutCount == 0) adapter.addFooterView(notDataView)
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let { AppUtil.showShort(it.message) }
                        finishRefresh()
                        finishLoadmore()
                        // Undoes the increment from onLoadmore so the next load-more retries the
                        // same page. For example, if loading page 3 fails, pageNum goes back to 2.
                        // Page 1 is never decremented.
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    /**
     * Second transfer path: resolves a phone number to an account, then asks the user to confirm
     * before transferring.
     */
    private fun getTransferUserNickname(phone: String, couponId: Int) {
        activity ?: return
        val map = ArrayMap<String, Any>()
        map.put("phone", phone)
        showProgressDialog()
        RequestHelper.doBaseRequest<TransferNickNameBean>(requireActivity(), 0, map, null, Urls.GET_TRANSFER_USER_NICKNAME,
                object : RequestHelper.OnDataBack<TransferNickNameBean> {
                    override fun onData(pData: TransferNickNameBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // An empty body, a blank nickname or a zero userId ends the flow silently
                        // after the dialog is dismissed.
                        if (pData == null || pData.nickname == "" || pData.userId == 0) return
                        val content = DialogContent()
                        content.title = "确认转赠？"
                        content.content = "手机号：${pData.phone}\n昵称：${pData.nickname}\n注：确认转赠后，优惠券将进入好友账户，将无法收回"
                        CommonDialogFragment.newInstance(content)
                                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                    override fun onClickOk() {
                                        // Transfers to the resolved userId, not to the phone
                                        // number the user typed.
                                        transferCoupon(pData.userId, couponId)
                                    }

                                    override fun onClickCancel() {}
                                })
                                .show(childFragmentManager, "CommonDialogFragment")
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let { AppUtil.showShort(it.message) }
                    }
                })
    }

    private fun transferCoupon(toUserId: Int, userCouponId: Int) {
        activity ?: return
        val map = ArrayMap<String, Any>()
        map["toUserId"] = toUserId
        map["userCouponId"] = userCouponId
        showProgressDialog()
        RequestHelper.doBaseRequest<Boolean>(requireActivity(), 0, map, null, Urls.TRANSFER_USER_COUPON,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // A null result shows nothing. Any non-null result reports success and
                        // reloads from page 1, so the given coupon leaves the list.
                        pData?.let {
                            AppUtil.showShort("转赠成功")
                            pageNum = 1
                            getCouponList()
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let { AppUtil.showShort(it.message) }
                    }
                })
    }


    /**
     * Redeems a type 8 coupon on the server, with no separate usage screen.
     */
    private fun useBagVoucher(userCouponId: Int) {
        activity ?: return
        val map = ArrayMap<String, Any>()
        map["userCouponId"] = userCouponId
        showProgressDialog()
        RequestHelper.doBaseRequest<Boolean>(requireActivity(), 0, map, null, Urls.USE_BAG_VOUCHER,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // The list is reloaded as soon as the response arrives, before the result
                        // dialog is shown.
                        updateData()
                        // The result dialog appears only when the response carries a value, and
                        // its OK button opens the subscribed-card screen.
                        pData?.let {
                            val content = DialogContent()
                            content.content = "已为你增加1个月书袋"
                            content.ok = "前往查看"
                            content.cancel = "知道了"
                            CommonDialogFragment.newInstance(content)
                                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                        override fun onClickOk() {
                                            IntentHelper.showMySubscribedCardActivity(context)
                                        }

                                        override fun onClickCancel() {

                                        }
                                    })
                                    .show(childFragmentManager, "CommonDialogFragment")
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let { AppUtil.showShort(it.message) }
                    }
                })
    }

    /**
     * Called back by TransferCouponFragment. A null text becomes an empty phone number. couponId
     * is parsed back to an Int, which works because it was created from userCouponId when the
     * dialog was opened.
     */
    override fun onEnterText(text: String?, couponId: String) {
        getTransferUserNickname(text ?: "", couponId.toInt())
    }
}
