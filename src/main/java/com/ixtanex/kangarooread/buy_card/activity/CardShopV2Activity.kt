/*
 * Shows the cards returned by the activity-list request as a vertical list, one row per card, and
 * lets the user buy one. The card list and each card's stage list hold the selection state:
 * isSelected on the card and selected on each stage. Both item-click listeners and the loader
 * write these flags, and the adapters redraw from them. Each row also has a count editor that
 * writes straight into the first stage's specification, and the buy handler reads that value for
 * its limit check. onCreate sets up the list and both listeners, then starts the load. A separate
 * flow runs directlyUnderCompany, which may lead to getSuperior and then notifySuperior.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.buy_card.entity.CardActivityBean
import com.ixtanex.kangarooread.buy_card.entity.StageBean
import com.ixtanex.kangarooread.buy_card.entity.SuperiorBean
import com.ixtanex.kangarooread.buy_card.entity.UnderCompanyBean
import com.ixtanex.kangarooread.components.CountEditView
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout

class CardShopV2Activity : BaseListActivity() {

    /**
     * Row position of the highlighted card. getActivityList uses it to reapply the highlight to
     * freshly loaded data, so the same position stays highlighted when the list is replaced.
     */
    private var selectedIndex = 0
    /**
     * Lazy, so the list and its listeners share one adapter instance; setAdapter hands it to the
     * base list and onCreate attaches listeners to it.
     */
    private val adapter by lazy {
        object : CommonAdapter<CardActivityBean>(R.layout.item_card_shop_v2, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: CardActivityBean?) {
                item?.apply {
                    (helper.getView(R.id.iv_header_bg) as SimpleDraweeView).setImageURI(item.coverImg)
                    // For buyType 2, an allowLimit of 0 becomes a maximum of 1, so the editor
                    // always allows at least one card.
                    if (item.buyType == 2) {
                        (helper.getView(R.id.countEditView) as CountEditView).setMaxCount(if (allowLimit == 0) 1 else allowLimit)
                    }
                    // The editor starts from the first stage's specification, so a recycled view
                    // shows this card's count and not the previous card's.
                    if (stages.isNotEmpty()) {
                        (helper.getView(R.id.countEditView) as CountEditView).setCount(item.stages[0].specification)
                    }


                    (helper.getView(R.id.countEditView) as CountEditView)
                        .setOnCountChangeListener { count ->
                            Logs.loge("debug", "count:$count")
                            // The typed count is written back into stages[0].specification, so it
                            // persists across rebinds and feeds the buy limit check. The total
                            // shown is count times the first stage's totalPrice: 3 cards at 20.5
                            // gives 61.5.
                            if (stages.isNotEmpty()) {
                                item.stages[0].specification = count
                                helper.setText(
                                    R.id.tv_special_total_price, AppUtil.subZeroAndDot(
                                        AppUtil.mul(count, item.stages[0].totalPrice.toDouble()).toString()
                                    )
                                        .toString()
                                )
                            }
                        }
                    // BaseViewHolder.setGone(id, visible) shows the view when the flag is true and
                    // hides it (GONE) otherwise. So buyType 3 shows only ll_normal_card, and every
                    // other type shows only ll_special_card. The shadow appears only on the
                    // selected card.
                    helper.setText(R.id.tv_card_title, cardPurchaseVo.cardTitle)
                        .setText(R.id.tv_service_authority_desc, cardPurchaseVo.serviceDes)
                        .setGone(R.id.tv_service_authority_desc, cardPurchaseVo.serviceDes.isNotEmpty())
                        .setText(R.id.tv_official_price, "官方售价 ￥${AppUtil.subZeroAndDot(cardVo.promotionPrice.toString())}")
                        .setText(R.id.trv_service_duration, "激活后有效期 ${cardPurchaseVo.durationDes}")
                        .setGone(R.id.trv_service_duration, cardPurchaseVo.durationDes.isNotEmpty())
                        .setGone(R.id.ll_normal_card, item.buyType == 3)
                        .setGone(R.id.ll_special_card, item.buyType != 3)
                        .setGone(R.id.shadow, isSelected)
                        .setGone(R.id.tv_service_authority, item.serviceRights.isNotEmpty())
                        .addOnClickListener(R.id.btn_buy_normal_card)
                        .addOnClickListener(R.id.tv_special_buy)
                        .addOnClickListener(R.id.tv_service_authority)
                        .setText(R.id.tv_count_limit, "1张起")

                    // These are the initial unit and total prices for the special-card layout,
                    // worked out the same way as in the count listener.
                    if (stages.isNotEmpty()) {
                        helper.setText(
                            R.id.tv_special_unit_price, "¥" + AppUtil.subZeroAndDot(item.stages[0].totalPrice.toString())
                                    + "/张"
                        )
                            .setText(
                                R.id.tv_special_total_price, AppUtil.subZeroAndDot(
                                    AppUtil.mul(
                                        item.stages[0].specification,
                                        item.stages[0].totalPrice.toDouble()
                                    ).toString()
                                ).toString()
                            )
                    }
                    // The stage grid uses 2 columns when the stage count is even and 3 when it is
                    // odd: 4 stages give a 2×2 grid, and 3 stages give one row of 3.
                    helper.getView<RecyclerView>(R.id.rv_normal)
                        .layoutManager = GridLayoutManager(applicationContext, if (item.stages.size % 2 == 0) 2 else 3)
                    // Row views are recycled, so the spacing decoration is added only on the first
                    // bind. Adding it on every bind would stack the spacing.
                    if (helper.getView<RecyclerView>(R.id.rv_normal).itemDecorationCount == 0) {


                        helper.getView<RecyclerView>(R.id.rv_normal)
                            .addItemDecoration(
                                GridItemDecoration(
                                    ConvertUtils.dp2px(10F),
                                    if (item.stages.size % 2 != 0) 3 else 2,
                                    false
                                )
                            )
                    }
                    // A new stage adapter is built on every bind over this card's own stages list.
                    // Flags changed through it are therefore seen by the buy handler, which reads
                    // bean1.stages.
                    helper.getView<RecyclerView>(R.id.rv_normal).adapter =
                        object : CommonAdapter<StageBean>(R.layout.item_stage, item.stages) {
                            override fun convert(helper: BaseViewHolder, item: StageBean?) {
                                item?.apply {
                                    // Inside apply, selected is the stage's own flag. It drives
                                    // the shadow view's selected state.
                                    helper.getView<View>(R.id.shadow).isSelected = selected

                                    helper.setText(R.id.tv_card_quantity, item.specification.toString() + "张")
                                        .setText(
                                            R.id.tv_total_price,
                                            AppUtil.subZeroAndDot(item.totalPrice.toString()).toString()
                                        )
                                        .setText(
                                            R.id.tv_per_price,
                                            "¥" + AppUtil.subZeroAndDot(item.perCardPrice.toString()) + "/张"
                                        )
                                }
                            }
                        }
                    (helper.getView<RecyclerView>(R.id.rv_normal).adapter as CommonAdapter<StageBean>).setOnItemClickListener { adapter, _, position ->
                        adapter.data.forEach {
                            (it as StageBean).selected = false
                        }
                        (adapter.data[position] as StageBean).selected = true
                        // Every other stage is cleared before the tapped one is set, so a card has
                        // at most one selected stage. Passing the same list to setNewData forces
                        // the grid to redraw.
                        adapter.setNewData(item.stages)
                    }
                }

            }
        }
    }

    /**
     * Cards are stacked in a single vertical column, with 12dp spacing from the decoration below.
     */
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemDecoration(ConvertUtils.dp2px(12F))
    }

    /**
     * Hands the base list the same lazy adapter that onCreate wires listeners to and that
     * getActivityList fills.
     */
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * A transparent bar together with isImmerse lets the content draw behind the status bar.
     */
    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getActionBarTitle(): String {
        return "订阅卡商店"
    }


    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Everything is configured before getActivityList runs, so the listeners are in place before
     * any data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        // Pull-to-refresh and load-more are turned off, which is why onRefresh and onLoadmore are
        // empty. The whole list arrives in one request.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setListMargins(0, ConvertUtils.dp2px(20F), 0, 0)
        // Tapping a card hides the keyboard first, because a count editor may still have focus. It
        // then moves the single highlight to the tapped card and redraws every row, so the old
        // shadow goes away.
        adapter.setOnItemClickListener { adapter, _, position ->
            KeyboardUtils.hideSoftInput(this)
            adapter.data.forEach {
                (it as CardActivityBean).isSelected = false
            }
            (adapter.data[position] as CardActivityBean).isSelected = true
            selectedIndex = position
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Both buy buttons run the same path. If no stage on the card is selected, nothing
                // happens.
                R.id.btn_buy_normal_card, R.id.tv_special_buy -> {
                    val bean1: CardActivityBean = adapter.data[position] as CardActivityBean
                    val list = bean1.stages.filter {
                        it.selected
                    }
                    if (list.isNotEmpty()) {
                        val bean2 = list[0]

                        // Only type 5 cards that also have a positive totalLimit are checked
                        // against allowLimit. All other cases go straight to the order screen with
                        // the selected stage's quantity and the ids of the card and the stage.
                        if (bean1.cardVo.type == 5) {
                            if (bean1.totalLimit > 0) {
                                // The check reads the count editor's value in stages[0], not the
                                // selected stage. With totalLimit 10, allowLimit 4 and a count of
                                // 6, the toast says 6 bought and 4 more allowed.
                                if (bean1.stages[0].specification > bean1.allowLimit) {
                                    AppUtil.showShort("你已购买${bean1.totalLimit - bean1.allowLimit}张，还可购买${bean1.allowLimit}张")
                                } else {
                                    IntentHelper.showCreateMultiCardOrderActivity(
                                        applicationContext,
                                        bean2.specification, bean1.id, bean2.id
                                    )
                                }
                            } else {
                                IntentHelper.showCreateMultiCardOrderActivity(
                                    applicationContext,
                                    bean2.specification, bean1.id, bean2.id
                                )
                            }
                        } else {
                            IntentHelper.showCreateMultiCardOrderActivity(
                                applicationContext,
                                bean2.specification, bean1.id, bean2.id
                            )
                        }
                    }
                }
                R.id.tv_service_authority -> {
                    val bean = adapter.data[position] as CardActivityBean
                    var s = ""
                    // Joins the service rights with line breaks: ["A","B","C"] becomes "A\nB\nC".
                    // The test uses equality, so any entry equal to the last one gets no trailing
                    // break.
                    bean.serviceRights.forEach {
                        s += if (it == bean.serviceRights[bean.serviceRights.size - 1]) {
                            it
                        } else {
                            "$it\n"
                        }
                    }
                    showServiceAuthorityDialog(s)
                }
            }
        }

        getActivityList()
    }

    /**
     * 显示服务权益弹窗
     */
    private fun showServiceAuthorityDialog(str: String) {
        // Shows an OK-only dialog with start-aligned text so the joined rights read as a
        // left-aligned list.
        CommonDialogFragment.newInstance(DialogContent().apply {
            title = "服务权益"
            content = str
            showCancelBtn = false
            ok = "知道了"
            gravity = Gravity.START
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    /**
     * 获取活动列表
     */
    private fun getActivityList() {
        // The progress dialog is dismissed on both the success path and the failure path.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this, 0, null, null, Urls.GET_ACTIVITY_LIST, object :
                RequestHelper.OnDataBack<List<CardActivityBean>> {
                override fun onData(
                    pData: List<CardActivityBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    // A null payload leaves the current list as it is.
                    if (pData != null) {
                        // The first stage of every card is preselected. This gives the buy handler
                        // a stage to use before the user taps the grid.
                        pData.forEach { cardActivityBean ->
                            if (cardActivityBean.stages.isNotEmpty()) {
                                cardActivityBean.stages[0].selected = true
                            }
                        }
                        // The size check keeps a stale selectedIndex from going out of bounds on a
                        // shorter list. In that case no card is highlighted.
                        if (pData.size > selectedIndex) {
                            pData[selectedIndex].isSelected = true
                        }
                        adapter.setNewData(pData)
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
     * 订阅卡直接下级单位查询
     */
    private fun directlyUnderCompany(quantity: Int, activityId: Int, stageId: Int) {
        // Queries whether the current unit has direct subordinates and picks the purchase route
        // from the answer.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this, 0, null, null, Urls.DIRECTLY_UNDER_COMPANY, object :
                RequestHelper.OnDataBack<UnderCompanyBean> {
                override fun onData(
                    pData: UnderCompanyBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {

                        // If hasDirectly is true, the order screen opens with the quantity and the
                        // ids passed in. If it is false, the progress dialog is left up and
                        // getSuperior continues the flow; getSuperior shows the dialog again and
                        // dismisses it when its own request finishes.
                        if (pData.hasDirectly) {              //不是独立单位
                            dismissProgressDialog()

                            IntentHelper.showCreateMultiCardOrderActivity(
                                applicationContext,
                                quantity, activityId, stageId
                            )

                        } else {
                            getSuperior()             //独立单位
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
     * 获取独立单位的上级信息
     */
    private fun getSuperior() {
        // Loads the superior unit's details and shows them in a dialog. Choosing OK sends a
        // notification to that superior.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this, 0, null, null, Urls.GET_SUPERIOR, object :
                RequestHelper.OnDataBack<SuperiorBean> {
                override fun onData(
                    pData: SuperiorBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    if (pData != null) {
                        // The dialog lists the superior's level, name and phone. OK calls
                        // notifySuperior with the superior's id, and cancel only closes the
                        // dialog.
                        CommonDialogFragment.newInstance(DialogContent().apply {
                            title = "批量购买订阅卡"
                            content = "你需向上级单位购卡，由上级为你批量转卡\n\n上级单位： ${pData.superiorLevel}\n" +
                                    "昵称： ${pData.superiorName}\n" +
                                    "手机号：${pData.phone}"
                            ok = "通知 TA"
                            cancel = "知道了"
                            gravity = Gravity.START
                        })
                            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    notifySuperior(pData.id)
                                }

                                override fun onClickCancel() {

                                }

                            })
                            .show(supportFragmentManager, "CommonDialogFragment")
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
     * 通知上级
     * @param id 上级id
     */
    fun notifySuperior(id: Int) {
        // The superior id goes in as the only element of the string-array argument. Unlike the
        // other requests, this one shows no progress dialog, and success only shows a toast.
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf(id.toString()),
            Urls.NOTIFY_SUPERIOR,
            object : RequestHelper.OnDataBack<Any> {
                override fun onData(
                    pData: Any?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    AppUtil.showShort("通知成功")
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
    }
}
