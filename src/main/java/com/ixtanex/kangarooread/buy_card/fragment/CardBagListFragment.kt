/*
 * Shows the user's stock of service cards as a refreshable list and runs four actions from each
 * row: sharing a card to WeChat through a one-time transfer code, transferring cards to a team
 * member by phone number, turning cards into physical cards, and viewing service rights. Most
 * actions are chains of RequestHelper calls whose callbacks open dialogs that start the next
 * request, so control runs list → row button → server check → confirmation dialog → transfer
 * request → list reload. The field transferCode is shared state: the code request writes it, and
 * the later cancel and confirm requests read it. The field bean holds the direct-subordination
 * flag, which decides whether the header and empty views offer a link to the superior unit.
 */
package com.ixtanex.kangarooread.buy_card.fragment

import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.buy_card.activity.CardManagerV2Activity
import com.ixtanex.kangarooread.buy_card.entity.CardBagBean
import com.ixtanex.kangarooread.buy_card.entity.SuperiorBean
import com.ixtanex.kangarooread.buy_card.entity.TransferCodeBean
import com.ixtanex.kangarooread.buy_card.entity.TransferNickNameBean
import com.ixtanex.kangarooread.buy_card.entity.UnderCompanyBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.entity.ExchangeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.CountEditDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.TransferCardPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.lang.ref.WeakReference

class CardBagListFragment : BaseListFragment() {
    /**
     * Latest response of the direct-subordination request. It stays null until that response
     * arrives, and setHeaderView and setEmptyView do nothing while it is null.
     */
    private var bean: UnderCompanyBean? = null
    /**
     * The three lazy views need the fragment's view to exist, because they look up the
     * RecyclerView's parent to inflate against; touching them before the view is created would
     * throw on view!!. They are inflated with attachToRoot false so the adapter can own them.
     */
    private val headerView: View by lazy {
        val layoutInflater = LayoutInflater.from(activity)
        val parent = view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.header_card_bag, parent, false)
    }
    /**
     * Added as a footer only when the server reports no further pages.
     */
    private val footerView: View by lazy {
        val layoutInflater = LayoutInflater.from(activity)
        val parent = view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.empty_layout, parent, false)
    }
    /**
     * Shown by the adapter when the first page holds no card with a positive available quantity.
     * Its shop button and superior link are wired the same way as the header's.
     */
    private val emptyView: View by lazy {
        val layoutInflater = LayoutInflater.from(activity)
        val parent = view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.empty_view_card_manager, parent, false)
    }

    /**
     * One-time code from the last getTransferCode response. cancelTransferCode and
     * confirmTransferCode send whatever value is stored here, so a newer code request replaces the
     * one they act on.
     */
    internal var transferCode = ""

    override fun initData() {}

    /**
     * Turns off load-more and overscroll and pins footer_card_bag to the bottom as a cover layout;
     * its tv_footer opens the issuing rules dialog. The row button handlers are registered here
     * too.
     */
    override fun initView() {
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        setCoverLayout(R.layout.footer_card_bag)
        setCoverLayoutGravity(Gravity.BOTTOM)
        view!!.findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.tv_footer).setOnClickListener { showTipDialog() }

        // Keeps the header from being added twice if initView runs again on the same adapter. The
        // empty view's shop button is wired in the same pass, so both entry points lead to
        // checkRefer.
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView)
            headerView.findViewById<View>(R.id.to_card_shop).setOnClickListener { checkRefer() }
            emptyView.findViewById<View>(R.id.to_card_shop).setOnClickListener { checkRefer() }
        }

        // Row buttons are told apart by view id. Only the four ids registered with
        // addOnClickListener in convert dispatch child clicks to this handler.
        adapter.setOnItemChildClickListener { quickAdapter, view, position ->
            when (view.id) {
                R.id.tv_share_card -> {
                    val cardBag = quickAdapter.data[position] as CardBagBean
                    // A presale card (type 5) can be shared to a user only once
                    // validForTransferUser is set. Otherwise a toast says presale has not started
                    // and issuing is not supported, and no transfer code is requested.
                    if (cardBag.type == 5 && !cardBag.validForTransferUser) {
                        AppUtil.showShort("预售暂未开课，不支持发卡")
                    } else {
                        getTransferCode(cardBag.cardId, cardBag.shareImg)
                    }
                }
                R.id.tv_transfer_card -> {
                    val cardBag = quickAdapter.data[position] as CardBagBean
                    // Team transfers follow the same presale rule, checked with
                    // validForTransferTeam. The popup's confirm button then hands phone, count and
                    // cardId to confirmUserDetail.
                    if (cardBag.type == 5 && !cardBag.validForTransferTeam) {
                        AppUtil.showShort("预售暂未开课，不支持发卡")
                    } else {
                        // The popup is built only while a context is present, so requireContext
                        // inside does not throw here.
                        context?.let {
                            val transferCardPopup = TransferCardPopup(requireContext(), cardBag.cardId, object : TransferCardPopup.OnSureBtnClickListener {

                                override fun onSureClick(phone: String, count: String, cardId: Int) {
                                    confirmUserDetail(phone, count, cardId)
                                }
                            })
                            transferCardPopup.showPopupWindow()
                        }
                    }
                }
                R.id.tv_transfer_entity_card -> {
                    // The count dialog is seeded with the row's available quantity as its stock
                    // limit. Example: with leftStock 3, an entry of 5 shows the insufficient-stock
                    // toast and the dialog stays open; an entry of 2 dismisses it and calls
                    // checkCardOrder(cardId, 2).
                    val exchangeBean = ExchangeBean()
                    exchangeBean.type = 1
                    exchangeBean.leftStock = (quickAdapter.data[position] as CardBagBean).availableQuantity
                    val countEditDialogFragment = CountEditDialogFragment.newInstance(exchangeBean)
                    countEditDialogFragment.setOnEnterListener { t ->
                        if (t > exchangeBean.leftStock) {
                            AppUtil.showShort("剩余卡量不足")
                        } else {
                            countEditDialogFragment.dismissAllowingStateLoss()
                            checkCardOrder((quickAdapter.data[position] as CardBagBean).cardId, t)
                        }
                    }
                    countEditDialogFragment.show(childFragmentManager, "CountEditDialogFragment")
                }
                R.id.tv_service_authority -> {
                    // Joins the rights into one string with a newline between entries and none
                    // after the last, e.g. ["A", "B"] becomes "A\nB".
                    var str = ""
                    val cardBag = quickAdapter.data[position] as CardBagBean
                    for (s in cardBag.serviceRights) {
                        str += if (s == cardBag.serviceRights[cardBag.serviceRights.size - 1]) {
                            s.toString()
                        } else {
                            s + "\n"
                        }
                    }
                    showServiceAuthorityDialog(str)
                }
            }
        }

    }

    /**
     * Returns false: this fragment only posts EventBus events, in batchTransferCard, and
     * subscribes to none.
     */
    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Reloads the card list and the subordination info each time the fragment resumes, so counts
     * changed on other screens, such as after creating physical cards, show when the user comes
     * back. Any progress dialog still open is dismissed first.
     */
    override fun onResume() {
        super.onResume()
        dismissProgressDialog()
        getMyReadCardList()
        directlyUnderCompany()
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * Pull-to-refresh always restarts from the first page, which makes getMyReadCardList replace
     * the rows instead of appending them.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        getMyReadCardList()
    }

    /**
     * Advances one page; getMyReadCardList then appends the filtered rows.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum += 1
        getMyReadCardList()
    }

    /**
     * Binds one card row. BaseViewHolder.setGone shows a view when its flag is true and removes it
     * when false, while setVisible switches between visible and invisible. The service count and
     * duration labels each get both calls, so the later setVisible call on type is the one that
     * holds. The expiry label shows only when expireDurationLong is non-zero.
     */
    private val adapter: CommonAdapter<CardBagBean> by lazy {
        object : CommonAdapter<CardBagBean>(R.layout.item_card_bag, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: CardBagBean?) {
                if (item != null) {
                    helper.getView<SimpleDraweeView>(R.id.iv_icon).setImageURI(item.coverImg)
                    helper.setText(R.id.tv_card_name, item.name)
                            .setText(R.id.tv_card_promotion_price, "售价 ¥" + AppUtil.subZeroAndDot(item.promotionPrice.toString()))
                            .setText(R.id.tv_card_count, item.availableQuantity.toString())
                            .setGone(R.id.tv_transfer_card, item.validForTransferTeam)
                            .setText(R.id.tv_card_type_service_count, "书袋数 " + item.serviceCount)
                            .setGone(R.id.tv_card_type_service_count, item.serviceCount > 0)
                            .setVisible(R.id.tv_card_type_service_count, item.type != 5)//5预售
                            .setText(R.id.tv_card_service_duration, "服务期 " + item.serviceDuration)
                            .setGone(R.id.tv_card_service_duration, item.serviceDuration.isNotEmpty())
                            .setVisible(R.id.tv_card_service_duration, item.type != 5)
                            .setText(R.id.tv_card_end_time, "最早" + DateUtils.getDate2String(item.expireDurationLong, "yyyy年MM月dd日") + "过期")
                            .setGone(R.id.tv_card_end_time, item.expireDurationLong != 0L)
                            .setGone(R.id.tv_transfer_entity_card, item.validForPhysicalCard)
                            .setGone(R.id.tv_service_authority, item.serviceRights.isNotEmpty())
                            .addOnClickListener(R.id.tv_share_card)
                            .addOnClickListener(R.id.tv_transfer_card)
                            .addOnClickListener(R.id.tv_transfer_entity_card)
                            .addOnClickListener(R.id.tv_service_authority)
                }
            }
        }
    }

    /**
     * 权益说明
     */
    private fun showServiceAuthorityDialog(str: String) {
        // Shows the joined rights text left-aligned in a dialog with a single button. No listener
        // is attached, so nothing else runs from it.
        val content = DialogContent()
        content.title = "服务权益"
        content.content = str
        content.showCancelBtn = false
        content.ok = "知道了"
        content.gravity = Gravity.LEFT or Gravity.START
        val commonDialogFragment = CommonDialogFragment.newInstance(content)
        commonDialogFragment.show(this@CardBagListFragment.childFragmentManager, "CommonDialogFragment")
    }

    /**
     * 发卡转卡的提示
     */
    private fun showTipDialog() {
        // Static dialog with the issuing rules: each confirmed share deducts one card at once, an
        // issued card can be claimed for one hour and goes back to the issuer if nobody claims it,
        // and cards should be sent in one-to-one chats because a wrong claim cannot be undone.
        val content = DialogContent()
        content.title = "发卡/转卡须知"
        content.content = "1. 每次确认分享后，课卡实时扣减数量1张；\n" +
                "2. 领取课卡有效期为1小时\n" +
                "3. 1小时未领取的课卡会自动退回发卡人账户\n" +
                "为保证不误领课卡，请通过微信一对一会话发送，禁止通过微信群聊发卡，误领无法撤回，请谨慎发卡"
        content.showCancelBtn = false
        content.ok = "知道了"
        content.gravity = Gravity.LEFT or Gravity.START
        val commonDialogFragment = CommonDialogFragment.newInstance(content)
        commonDialogFragment.show(this@CardBagListFragment.childFragmentManager, "CommonDialogFragment")
    }

    /**
     * 设置顶部头部，是否要显示查看上级
     */
    private fun setHeaderView() {
        // When the user is directly under the company (hasDirectly true), the link to view the
        // superior is hidden. Otherwise it is shown and opens getSuperior.
        if (null != bean) {
            headerView.findViewById<View>(R.id.tv_show_dialog).visibility = if (bean!!.hasDirectly) View.GONE else View.VISIBLE
            headerView.findViewById<View>(R.id.tv_show_dialog).setOnClickListener { getSuperior() }
        }
    }

    /**
     * Mirrors setHeaderView for the empty view, so the superior link behaves the same whether or
     * not the list has rows.
     */
    private fun setEmptyView() {
        if (null != bean) {
            emptyView.findViewById<View>(R.id.tv_show_dialog).visibility = if (bean!!.hasDirectly) View.GONE else View.VISIBLE
            emptyView.findViewById<View>(R.id.tv_show_dialog).setOnClickListener { getSuperior() }
        }
    }

    /**
     * Shared confirmation dialog for team transfers. Only the OK button acts: it runs
     * batchTransferCard with the phone, quantity and card id passed in by the caller.
     */
    private fun showDialog(title: String, contentStr: String, phone: String, quantity: String, cardId: Int) {
        val content = DialogContent()
        content.gravity = Gravity.LEFT or Gravity.START
        content.title = title
        content.content = contentStr
        CommonDialogFragment.newInstance(content)
                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        batchTransferCard(cardId, phone, quantity)
                    }

                    override fun onClickCancel() {

                    }
                })
                .show(childFragmentManager, "CommonDialogFragment")
    }

    /**
     * 校验卡单，通过后进入实体卡创建页
     */

    private fun checkCardOrder(cardId: Int, quantity: Int) {
        // The server first checks whether the requested quantity of this card can become physical
        // cards. The creation screen opens with the same cardId and quantity only if that check
        // succeeds; on failure the server message is toasted and the user stays here.
        val map = ArrayMap<String, Any>()
        map["cardId"] = cardId
        map["quantity"] = quantity
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(), 0, map, null, Urls.CHECK_CARD_ORDER,
                object : RequestHelper.OnDataBack<Any> {
                    override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        IntentHelper.showCreateEntityCardActivity(context, cardId, quantity)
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
     * 获取我的卡册
     */
    private fun getMyReadCardList() {
        // Loads one page of card stock and drops rows with availableQuantity 0 or less before
        // display. Example: on page 1, a response of [qty 3, qty 0] shows one row, while [qty 0,
        // qty 0] clears the list and shows emptyView.
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size

        RequestHelper.doBaseRequest(requireActivity(), 0, map, null, Urls.CARD_STOCK_LIST,
                object : RequestHelper.OnDataBack<List<CardBagBean>> {
                    override fun onData(pData: List<CardBagBean>?, hasMore: Boolean?, dataCount: String?) {
                        finishRefresh()
                        finishLoadmore()
                        // A null body leaves the current rows untouched, but the footer and
                        // hasMorePages are still updated below.
                        if (pData != null) {
                            if (pageNum == 1) {
                                if (pData.none { it.availableQuantity > 0 }) {
                                    adapter.setNewData(ArrayList())
                                    adapter.setEmptyView(emptyView)
                                } else {
                                    adapter.setNewData(pData.filter { it.availableQuantity > 0 })
                                }
                            } else {
                                // Later pages go through the same filter, so a page whose cards
                                // are all used up adds no rows.
                                adapter.addData(pData.filter { it.availableQuantity > 0 })
                            }
                        }
                        // The end-of-list footer appears only when hasMore is false or null. The
                        // footerLayoutCount check keeps it from being added twice across pages.
                        if (hasMore != null && hasMore) {
                            adapter.removeAllFooterView()
                        } else if (adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(footerView)
                        }
                        // A null hasMore counts as no more pages.
                        hasMorePages = hasMore ?: false
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        finishRefresh()
                        finishLoadmore()
                        // On failure paging stops, and the rows already shown remain.
                        hasMorePages = false
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    /**
     * 获取转卡码
     */
    private fun getTransferCode(cardId: Int, shareImg: String) {
        // Requests a one-time transfer code for cardId. A missing or empty code ends the flow
        // silently; otherwise the code is stored and a confirmation dialog offers to share it.
        val map = ArrayMap<String, Any>()
        map["cardId"] = cardId
        RequestHelper.doBaseRequest(requireActivity(), 1, map, null, Urls.TRANSFER_CODE,
                object : RequestHelper.OnDataBack<TransferCodeBean> {
                    override fun onData(pData: TransferCodeBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null && !TextUtils.isEmpty(pData.transferCode)) {

                            transferCode = pData.transferCode

                            //弹出分享dialog
                            val content = DialogContent()
                            content.title = "确认发卡？"
                            content.content = "订阅卡领取后不可撤回\n请微信私聊发送给你的好友"
                            val fragment = CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                // Declining passes the stored transferCode to cancelTransferCode.
                                override fun onClickCancel() {
                                    cancelTransferCode()
                                }

                                override fun onClickOk() {
                                    // Builds the mini-program path from the stored code, the
                                    // current user's id and, when present, the exchange code.
                                    // Example: code "ABC", user id 7 and an empty exchangeCode
                                    // give "...?transferCode=ABC&shareId=7&page=subscriberCard"
                                    // with no exchangeCode parameter.
                                    val sharePath = "/subPkg/extend/pages/subscribe-now/index?transferCode=$transferCode&shareId=${BaseApplication.getInstance().user.id}&page=subscriberCard" +
                                            if (pData.exchangeCode.isNotEmpty()) "&exchangeCode=${pData.exchangeCode}" else ""
                                    val builder = Share2WX.Builder()
                                    // The host activity must be a CardManagerV2Activity, or this
                                    // cast throws when the user taps OK.
                                    builder.setMActivity(WeakReference(activity as CardManagerV2Activity))
                                    builder.setThumb(shareImg)
                                    builder.setTitle(BaseApplication.getInstance().user.accountVo.nickname + "为你准备了一张好奇说服务卡")
                                    builder.setDescription("")
                                    builder.setPath(sharePath)
                                    // confirmTransferCode is sent as soon as the share starts, not
                                    // when it finishes, so it has already gone out if the share is
                                    // then cancelled or fails. The other callbacks only close the
                                    // progress dialog.
                                    builder.setShareListener(object : UMShareListener {
                                        override fun onStart(p0: SHARE_MEDIA?) {
                                            showProgressDialog()
                                            confirmTransferCode()
                                        }

                                        override fun onResult(p0: SHARE_MEDIA?) {
                                            dismissProgressDialog()
                                        }

                                        override fun onCancel(p0: SHARE_MEDIA?) {
                                            dismissProgressDialog()
                                        }

                                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                            dismissProgressDialog()
                                        }
                                    })
                                    builder.build().share()
                                }
                            })
                            (context as BaseActivity).supportFragmentManager?.let {
                                fragment.show(it, "CommonDialogFragment")
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }


    /**
     * 通知后端: 未确认转卡码
     */
    internal fun cancelTransferCode() {
        // Sends the stored transferCode to the cancel endpoint. Both callbacks are empty, so
        // nothing on screen changes either way.
        val map = ArrayMap<String, Any>()
        map["transferCode"] = transferCode

        RequestHelper.doBaseRequest(requireActivity(), 1, map, null, Urls.CANCEL_TRANSFER_CODE,
                object : RequestHelper.OnDataBack<JSONObject> {
                    override fun onData(pData: JSONObject?, hasMore: Boolean?, dataCount: String?) {
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                    }
                }
        )
    }

    /**
     * 已确认发卡
     */
    internal fun confirmTransferCode() {
        // Sends the stored transferCode to the confirm endpoint and ignores both outcomes. The
        // progress dialog opened in onStart is closed by the share listener, not here.
        val map = ArrayMap<String, Any>()
        map["transferCode"] = transferCode

        RequestHelper.doBaseRequest(requireActivity(), 1, map, null, Urls.CONFIRM_TRANSFER_CODE,
                object : RequestHelper.OnDataBack<Any> {
                    override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {

                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                    }
                }
        )
    }


    /**
     * 验证输入手机号是否ok
     */
    private fun getTransferUserNickname(phone: String, quantity: String, cardId: Int) {
        // Looks up the account for phone. A confirmation dialog appears only when the response has
        // a non-empty nickname and a non-zero userId, and its OK button calls batchTransferCard
        // with the phone the server returned. Any other response only closes the progress dialog.
        val map = ArrayMap<String, Any>()
        map["phone"] = phone
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(), 0, map, null, Urls.GET_TRANSFER_USER_NICKNAME,
                object : RequestHelper.OnDataBack<TransferNickNameBean> {
                    override fun onData(pData: TransferNickNameBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null && pData.nickname != "" && pData.userId != 0) {
                            val content = DialogContent()
                            content.gravity = Gravity.LEFT or Gravity.START
                            content.title = "确认转卡给团队成员？"
                            content.content = "手机号：${pData.phone}\n" +
                                    "昵称：${pData.nickname}\n" +
                                    "转卡数量：${quantity}张\n" +
                                    "转卡后无法撤回，请核对转卡信息"
                            val fragment = CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    batchTransferCard(cardId, pData.phone!!, quantity)
                                }

                                override fun onClickCancel() {
                                }
                            })
                            (context as BaseActivity).supportFragmentManager?.let {
                                fragment.show(it, "CommonDialogFragment")
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }

    /**
     * 确认用户详情
     */
    internal fun confirmUserDetail(phone: String, quantity: String, cardId: Int) {
        // Sends the entered phone and quantity for validation. A tutor response leads to a dialog
        // naming the role the recipient will be upgraded to. Otherwise the dialog appears only if
        // nickname is non-empty and userId is non-zero, so a reply lacking either ends silently.
        // Both dialogs pass the typed phone, not the returned one, to batchTransferCard.
        val map = ArrayMap<String, Any>().apply {
            put("userPhone", phone)
            put("quantity", quantity)
        }
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(), 0, map, null, Urls.CONFIRM_USER_DETAIL_V2,
                object : RequestHelper.OnDataBack<TransferNickNameBean> {
                    override fun onData(pData: TransferNickNameBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        pData?.let {
                            if (it.tutor) {
                                showDialog("转卡并为其升级？", "手机号：${pData.phone}\n昵称：${pData.nickname}" +
                                        "\n转卡数量：${quantity}张\n升级后身份：${pData.upgradeRole}\n转卡后无法撤回，请核对转卡信息", phone, quantity, cardId)
                            } else {
                                if (pData.nickname != "" && pData.userId != 0) {
                                    showDialog("确认转卡给团队成员？", "手机号：${pData.phone}\n昵称：${pData.nickname}" +
                                            "\n转卡数量：${quantity}张\n转卡后无法撤回，请核对转卡信息", phone, quantity, cardId)
                                }
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                }
        )
    }

    /**
     * 批量转卡
     */
    internal fun batchTransferCard(cardId: Int, toUserPhone: String, quantity: String) {
        // Performs the transfer. On success the list is reloaded from page 1 so the reduced stock
        // shows, and a result dialog opens.
        val map = ArrayMap<String, Any>()
        map["cardId"] = cardId
        map["toUserPhone"] = toUserPhone
        map["quantity"] = quantity
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(), 1, map, null, Urls.BATCH_TRANSFER_CARD,
                object : RequestHelper.OnDataBack<UserBean> {
                    override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        pageNum = 1
                        getMyReadCardList()

                        val content = DialogContent()
                        content.title = "转卡成功"
                        pData?.let {
                            // A non-zero id in the response names a peer who referred this member,
                            // and the message states the peer reward amount. An id of 0 leaves the
                            // message empty.
                            content.content = if (it.id != 0) {
                                "此会员由 ${it.nickname} / ${it.phone} 平级推荐\n线下收取售卡金额后，需按照平级奖励规则发放给TA\n奖励金额：${AppUtil.subZeroAndDot(it.equalAward)}"
                            } else {
                                ""
                            }
                        }
                        content.gravity = Gravity.LEFT or Gravity.START
                        content.showCancelBtn = false
                        content.ok = "知道了"
                        val fragment = CommonDialogFragment.newInstance(content)
                                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                    // Posting SwitchCardTabAndRefresh lets subscribers outside
                                    // this fragment switch tab and refresh after the user
                                    // acknowledges the result.
                                    override fun onClickOk() {
                                        EventBus.getDefault().post(EventBusNotice.SwitchCardTabAndRefresh(""))
                                    }

                                    override fun onClickCancel() {
                                    }
                                })
                        (context as BaseActivity).supportFragmentManager?.let {
                            fragment.show(it, "CommonDialogFragment")
                        }

                        // Runs whenever a response body came back, so an id of 0 is sent as the
                        // string "0".
                        pData?.let {
                            sendEqualNotify(cardId, it.id.toString(), toUserPhone, quantity)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }

    /**
     * 平级转卡通知
     */
    private fun sendEqualNotify(cardId: Int, equalUserId: String, toUserPhone: String, quantity: String) {
        // Reports the transfer together with the referring peer's id. A failure is only toasted
        // and does not affect the transfer that already succeeded.
        val map = ArrayMap<String, Any>().apply {
            put("cardId", cardId)
            put("equalUserId", equalUserId)
            put("toUserPhone", toUserPhone)
            put("quantity", quantity)
        }
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(), 1, map, null, Urls.SEND_EQUAL_NOTIFY, object : RequestHelper.OnDataBack<Any> {
            override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * 检查是否有推荐人
     */
    private fun checkRefer() {
        // A true reply opens the card shop. False or null opens the screen for entering a code
        // instead.
        RequestHelper.doBaseRequest(requireActivity(), 1, null, null, Urls.CHECK_REFER,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null && pData) {
                            IntentHelper.showCardShopActivity(context)
                        } else {
                            IntentHelper.showInputCodeActivity(context)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }

    /**
     * Fetches the subordination info on each resume. Once it arrives, it updates both the header
     * and the empty view so the superior link matches hasDirectly.
     */
    private fun directlyUnderCompany() {
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.DIRECTLY_UNDER_COMPANY,
                object : RequestHelper.OnDataBack<UnderCompanyBean> {
                    override fun onData(pData: UnderCompanyBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            bean = pData
                            setHeaderView()
                            setEmptyView()
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }

    /**
     * 查看上级
     */
    private fun getSuperior() {
        // Shows the superior unit's level, name and phone. The OK button notifies that superior
        // using the id from this same response.
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.GET_SUPERIOR,
                object : RequestHelper.OnDataBack<SuperiorBean> {
                    override fun onData(pData: SuperiorBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            val content = DialogContent()
                            content.title = "批量购买订阅卡"
                            content.content = "你需向上级单位购卡，由上级为你批量转卡\n\n上级单位： ${pData.superiorLevel}\n昵称： ${pData.superiorName}\n手机号：${pData.phone}"
                            content.ok = "通知 TA"
                            content.cancel = "知道了"
                            content.gravity = Gravity.LEFT or Gravity.START
                            val fragment = CommonDialogFragment.newInstance(content)
                                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                        override fun onClickOk() {
                                            notifySuperior(pData.id)
                                        }

                                        override fun onClickCancel() {
                                        }
                                    })
                            (context as BaseActivity).supportFragmentManager?.let {
                                fragment.show(it, "CommonDialogFragment")
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }

    internal fun notifySuperior(i: Int) {
        // The superior's id goes in a one-element string array argument, not in the parameter map.
        // Success only shows a toast.
        RequestHelper.doBaseRequest(requireActivity(), 0, null, arrayOf(i.toString()), Urls.NOTIFY_SUPERIOR,
                object : RequestHelper.OnDataBack<Any> {
                    override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
                        AppUtil.showShort("通知成功")
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }


}
