/*
 * Shows the user's unactivated cards as a list, with a header tip, a cover layout pinned to the
 * bottom and an empty view when there are none. initData configures the list and click routing,
 * then calls refresh, which loads the card summary into myCardBean. Each card button either starts
 * activation or checks the renewal limit. The limit check leads to a dialog, and confirming it
 * sends the renewal request. The adapter rows, the header text and the dialogs all read the shared
 * myCardBean, so they follow whatever the last successful load stored.
 */
package com.ixtanex.kangarooread.member.fragment

import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.MyCardBean
import com.ixtanex.kangarooread.member.entity.UnActivatedCardBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * @Describe: 未激活卡fragment
 */
class UnusedCardFragment : BaseListFragment() {

   /**
    * Starts as an empty bean and is replaced on each successful card-service load. Until then,
    * hasActivatedCard reflects only the default bean.
    */
   var myCardBean: MyCardBean = MyCardBean()

    private val adapter: CommonAdapter<UnActivatedCardBean> by lazy {
        object : CommonAdapter<UnActivatedCardBean>(R.layout.item_unused_card, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: UnActivatedCardBean?) {
                // Rows with a null item are left unbound.
                item ?: return
                // The label and the background both come from hasActivatedCard: the renew label
                // and pause background when a card is active, otherwise the activate label and
                // background. The header tip and the click handler in initData make the same
                // choice.
                helper.getView<CustomButton>(R.id.btnActiveOrContinue).text =
                    if (myCardBean.hasActivatedCard()) "续卡" else "激活"
                helper.getView<CustomButton>(R.id.btnActiveOrContinue).setBackgroundRes(
                    if (myCardBean.hasActivatedCard()) R.drawable.bg_bag_pause
                    else R.drawable.btn_active_bg
                )
                // The expiry date is formatted as year, month and day. The button is registered as
                // a child click, so taps reach setOnItemChildClickListener rather than onClick.
                helper.setText(R.id.tv_card_name, item.cardName)
                    .setText(R.id.tv_service_time, "服务期：${item.serviceDuration}")
                    .setText(R.id.tv_service_bag_count, "书袋数：${item.serviceCount}个")
                    .setText(
                        R.id.tv_expire_time,
                        "${DateUtils.getDate2String(item.expireTime, "yyyy年MM月dd日")}前需使用，否则自动激活"
                    )
                    .setText(R.id.tv_card_cont, "x${item.availableQuantity}")
                    .addOnClickListener(R.id.btnActiveOrContinue)
            }
        }
    }

    /**
     * Inflated against the RecyclerView's parent without attaching, so it gets that parent's
     * layout params. It dereferences view!!, so it must first be touched only after the view
     * exists; the load callback is the first place that does.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_unused_card,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    /**
     * Built the same way as headerView and, like it, needs the fragment view to exist on first
     * access.
     */
    private val emptyView: View by lazy {
        layoutInflater.inflate(
            R.layout.empty_unused_card,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun initView() {

    }

    override fun initData() {
        setListPadding(0, ConvertUtils.dp2px(20f), 0, 0)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setCoverLayout(R.layout.cover_my_unused_card)
        setCoverLayoutGravity(Gravity.BOTTOM)
        // The cover button shares its id with the row buttons, but only this one goes to onClick.
        // Row buttons are handled by the item-child listener below.
        view!!.findViewById<RelativeLayout>(R.id.coverLayout)
            .findViewById<View>(R.id.btnActiveOrContinue).setOnClickListener(this)

        // With an active card, the tap asks the server whether renewal is still allowed before any
        // dialog appears. Without one, it opens activation step 1 for the tapped card's id.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.btnActiveOrContinue)
                if (myCardBean.hasActivatedCard()) {
                    continueCardLimit(position)
                } else {
                    IntentHelper.showActivateStep1Activity(
                        context,
                        (adapter.data[position] as UnActivatedCardBean).cardId
                    )
                }
        }

        refresh()
    }

    /**
     * The fs_btn in the cover is hidden when any unused card exists. For example, a count of 3
     * hides it and a count of 0 shows it.
     */
    private fun setBottom(unUseCount: Int) {
        view!!.findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.fs_btn).visibility =
            if (unUseCount >= 1) View.GONE else View.VISIBLE
    }

    /**
     * Public so the host can reload the card summary; initData also calls it once at the end.
     */
    fun refresh() {
        getMyCardService()
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * The tip wording follows the same hasActivatedCard choice as the row buttons, so the header
     * and the buttons stay consistent.
     */
    private fun setHeaderView() {
        headerView.findViewById<TextView>(R.id.tvTips).text =
            if (myCardBean.hasActivatedCard())
                "选择以下任意一张卡，点击续卡按钮，即可增加服务期"
            else
                "选择以下任意一张卡，点击激活按钮，即可激活服务"
    }

    /**
     * Does nothing unless a card is active. If couldContinueCard is false, it shows a
     * single-button notice with a two-year limit message. Otherwise it shows a confirm dialog for
     * the card at position in myCardBean.mpUnActivatedCardVos, which is the list handed to the
     * adapter.
     */
    private fun showContinueCardDialog(position: Int, couldContinueCard: Boolean) {
        val dialogContent = DialogContent()
        if (myCardBean.hasActivatedCard()) {
            if (!couldContinueCard) {
                dialogContent.title = "续卡失败"
                dialogContent.content = "您最多可续期2年服务"
                dialogContent.showCancelBtn = false
                dialogContent.ok = "知道了"
                CommonDialogFragment.newInstance(dialogContent)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickCancel() {

                        }

                        override fun onClickOk() {

                        }
                    })
                    .show(childFragmentManager, "CommonDialogFragment")

            } else {
                //当前有激活卡,续卡
                if (myCardBean.mpUnActivatedCardVos.size > 0) {
                    dialogContent.title = "是否确认续卡"
                    // The duration and bag count both come from the same card in the list, at the
                    // given position.
                    dialogContent.content = "续卡后将为您当前的订阅延长${myCardBean.mpUnActivatedCardVos[position].serviceDuration}的服务周期、书袋数: ${myCardBean.mpUnActivatedCardVos[position].serviceCount}个书袋"
                    dialogContent.showCancelBtn = true
                    dialogContent.ok = "立即续卡"
                    dialogContent.cancel = "再想想"
                    //提示续卡
                    CommonDialogFragment.newInstance(dialogContent)
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickCancel() {

                            }

                            override fun onClickOk() {
                                // Confirming sends the renewal for that card's id. Cancelling
                                // leaves everything as it was.
                                continueCard(myCardBean.mpUnActivatedCardVos[position].cardId)
                            }
                        })
                        .show(childFragmentManager, "CommonDialogFragment")
                }
            }
        }
    }


    override fun onClick(v: View?) {
        // The base handler runs first, and then only the cover button is handled here.
        super.onClick(v)
        when (v?.id) {
            R.id.btnActiveOrContinue -> {
                //前往选择服务期限页
                IntentHelper.showChooseServiceActivity(context)
            }
        }
    }


    /**
     * The server returns an Int: 11 opens the buy-card screen, 10 opens the upgrade screen, and
     * any other value or null only closes the progress dialog.
     */
    private fun getSignPlan() {
        activity ?: return
        showProgressDialog()
        RequestHelper.doBaseRequest<Int>(
            requireActivity(),
            0,
            null,
            null,
            Urls.GET_SIGN_PLAN,
            object :
                RequestHelper.OnDataBack<Int> {
                override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    when (pData) {
                        11 -> {
                            IntentHelper.showBuyCardActivity(context)

                        }
                        10 -> {
                            IntentHelper.showUpgradeNewServiceActivity(context)
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            },
        )
    }

    /**
     * Posts the tapped card's id. A null Boolean result is treated as false, so it leads to the
     * renewal-failed notice rather than the confirm dialog.
     */
    private fun continueCardLimit(position: Int) {
        activity ?: return
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["cardId"] = myCardBean.mpUnActivatedCardVos[position].cardId
        RequestHelper.doBaseRequest<Boolean>(
            requireActivity(),
            1,
            map,
            null,
            Urls.CONTINUE_CARD_LIMIT,
            object :
                RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    showContinueCardDialog(position, couldContinueCard = pData ?: false)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            },
        )
    }


    /**
     * No progress dialog is shown for this load. A null result leaves the current list, header and
     * myCardBean unchanged, and a failure toasts the message only when a status object is present.
     */
    private fun getMyCardService() {
        activity ?: return
        RequestHelper.doBaseRequest<MyCardBean>(
            requireActivity(),
            0,
            null,
            null,
            Urls.MY_CARD_SERVICE,
            object :
                RequestHelper.OnDataBack<MyCardBean> {
                override fun onData(pData: MyCardBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        // Stored before anything else, so setBottom, setHeaderView and the rebound
                        // rows all read the new state.
                        myCardBean = it
                        setBottom(myCardBean.unUseCount)
                        if (it.unUseCount != 0) {
                            // Checking the header count keeps repeated refreshes from stacking
                            // duplicate headers.
                            if (adapter.headerLayoutCount == 0)
                                adapter.addHeaderView(headerView)
                            setHeaderView()
                            adapter.setNewData(it.mpUnActivatedCardVos)
                        } else {
                            // With zero unused cards, the list is cleared and the header removed
                            // before the empty view is set.
                            adapter.setNewData(mutableListOf())
                            adapter.removeAllHeaderView()
                            adapter.emptyView = emptyView
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            },
        )
    }

    /**
     * Posts the card id and ignores the response body. On success it opens the activation-success
     * screen with the value 1 and finishes the host activity, so this list is not returned to.
     */
    private fun continueCard(cardId: Int) {
        activity ?: return
        val map = ArrayMap<String, Any>()
        map["cardId"] = cardId
        showProgressDialog()
        RequestHelper.doBaseRequest<JSONObject>(
            requireActivity(),
            1,
            map,
            null,
            Urls.CONTINUE_CARD,
            object :
                RequestHelper.OnDataBack<JSONObject> {
                override fun onData(pData: JSONObject?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    IntentHelper.showActivateSuccessActivity(context,1)
                    requireActivity().finish()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            },
        )
    }
}
