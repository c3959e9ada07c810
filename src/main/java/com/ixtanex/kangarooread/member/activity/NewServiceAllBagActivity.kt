/*
 * Shows the user's book bags as a paged list, with a header card for the next bag date and an
 * empty view that leads to card activation or purchase. Each onResume resets pageNum to 1 and
 * calls getMyCardService, which starts three requests at once: card data, page one of the bag
 * list, and the next bag date. Card data kept in myCardBean sets the empty view's button and is
 * checked by the pause, resume and renew dialogs. A successful pause, resume or renew request
 * resets pageNum and reloads everything through getMyCardService.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.adapter.BagV2Adapter
import com.ixtanex.kangarooread.member.entity.BookBagBean
import com.ixtanex.kangarooread.member.entity.MyCardBean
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
import org.json.JSONObject

/**
 * 全部书袋列表
 */
class NewServiceAllBagActivity : BaseListActivity() {

    /**
     * Latest card data from the MY_CARD_SERVICE request; null until that request returns, and set
     * back to null if it returns no data. Every reader checks it for null before dereferencing.
     */
    private var myCardBean: MyCardBean? = null
    /**
     * One adapter for the life of the screen, so header, footer and loaded pages carry over from
     * one reload to the next.
     */
    private val adapter: BagV2Adapter by lazy {
        BagV2Adapter()
    }

    /**
     * Shown in the pause dialog text; stays 0 until getServicePauseLeft stores a value, and a null
     * reply also stores 0.
     */
    private var servicePauseLeftCount: Int = 0

    /**
     * Inflated lazily against the RecyclerView's parent only for layout params (attach is false);
     * getMyCardService adds it to the adapter. It calls findViewById, so the content view must
     * exist before first access.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_my_card_v2,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    /**
     * Built the same way as the header; setFooter hooks the pause dialog onto its tv_no_data view.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(
            R.layout.footer_my_subscribe_card,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    /**
     * First touched in onCreate after super.onCreate, so the base class must have set the layout
     * holding recyclerView by then.
     */
    private val emptyView: View by lazy {
        layoutInflater.inflate(
            R.layout.empty_view_my_card_v2,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        // 20dp converted to pixels for the gap between list items.
        return LinearItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun getActionBarTitle(): String {
        return "全部书袋"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        // 0 is a fully transparent color int.
        return 0
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Page 1 makes onData replace the adapter's data instead of appending.
        pageNum = 1
        getBagOrderList(0)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Advanced before the request; onFail steps it back, so if page 3 fails pageNum returns to
        // 2 and the next load asks for page 3 again.
        pageNum++
        getBagOrderList(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getMyCardService sets this grey again because an empty result switches the background to
        // white.
        setBackgroundColor(Color.parseColor("#f9f9f9"))
        // Overscroll, pull-to-refresh and load-more all start switched off.
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableLoadmore(false)

        // First access here inflates the empty view and sets its fixed text before it is ever
        // shown.
        emptyView.findViewById<TextView>(R.id.tv_no_data).text = "暂无书袋"
    }

    override fun onResume() {
        super.onResume()

        // Runs on first display and on every return, e.g. after an activation screen, so the list
        // is rebuilt from page 1.
        pageNum = 1
        getMyCardService()
    }

    /**
     * 设置下次书袋开始日期
     */
    private fun setNextBagTime(nextBagTime: String){
        // An empty string hides the whole next-bag card; getNextBagTime passes "" when the server
        // gives no positive timestamp.
        headerView.findViewById<View>(R.id.card_view_next_bag).visibility = if (nextBagTime.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        headerView.findViewById<TextView>(R.id.tv_next_bag_start_time).text = nextBagTime
    }

    /**
     * 设置头部的视图
     */
    private fun setHeaderView() {
        // Hides header sections this screen does not use; rerun on every reload, so they stay
        // hidden even if the header is re-added.
        headerView.findViewById<View>(R.id.ll_rights).visibility = View.GONE
        headerView.findViewById<View>(R.id.rl_top).visibility = View.GONE
        headerView.findViewById<View>(R.id.btn_upgrade_service).visibility = View.GONE
        headerView.findViewById<View>(R.id.rl_card_bg_expire_end).visibility = View.GONE
    }

    private fun setFooter() {

        footerView.findViewById<TextView>(R.id.tv_no_data).setOnClickListener {
            // Tapping opens the pause dialog only when card data exists and the activated card is
            // not paused; otherwise the tap does nothing.
            if (this.myCardBean != null && !this@NewServiceAllBagActivity.myCardBean!!.mpActivatedCardVo.hasPaused) {
                showPauseDialog()
            }
        }
    }

    private fun setEmptyView() {
        if (myCardBean != null) {
            // Label depends on unactivated cards: with 2 of them it reads "激活订阅卡", with 0 it reads
            // "现在成为会员".
            emptyView.findViewById<CustomButton>(R.id.btn_active).text = if (this.myCardBean!!.mpUnActivatedCardVos.size > 0) {
                "激活订阅卡"
            } else {
                "现在成为会员"
            }
            // The activation hint shows only when there is at least one unactivated card, matching
            // the label above.
            emptyView.findViewById<View>(R.id.tv_should_active).visibility = if (this.myCardBean!!.mpUnActivatedCardVos.size > 0
            ) View.VISIBLE else View.GONE

            // The listener reads myCardBean at click time, so it acts on the latest card data
            // rather than the data seen when it was set.
            emptyView.findViewById<View>(R.id.btn_active).setOnClickListener {
                if (this@NewServiceAllBagActivity.myCardBean!!.mpUnActivatedCardVos.size > 0
                ) {
                    // unUseCount 1 opens activation for the first unactivated card; above 1 opens
                    // the list of all cards; 0 or less does nothing even though unactivated cards
                    // exist.
                    if (this@NewServiceAllBagActivity.myCardBean!!.unUseCount == 1
                    ) {
                        IntentHelper.showActivateStep1Activity(
                            applicationContext,
                            this@NewServiceAllBagActivity.myCardBean!!.mpUnActivatedCardVos[0].cardId
                        )
                    } else if (this@NewServiceAllBagActivity.myCardBean!!.unUseCount > 1
                    ) {
                        IntentHelper.showAllSubscribedCardActivity(
                            applicationContext
                        )
                    }
                } else {
                    // No unactivated cards: go to buying a card.
                    IntentHelper.showBuyCardActivity(applicationContext)
                }
            }
        }
    }

    /**
     * 显示暂停订阅对话框
     */
    private fun showPauseDialog() {
        val content = DialogContent()
        content.title = "申请暂停订阅？"
        // servicePauseLeftCount is read once, when the dialog is built; a later update does not
        // change an open dialog.
        content.content =
            "1. 最长可申请2个月的暂停期\n" +
                    "2. 暂停期间书袋不会生成直至恢复订阅\n" +
                    "3. 2个月后自动恢复订阅\n" +
                    "4. 暂停期间可随时点击申请恢复服务\n\n" +
                    "剩余暂停机会：" + servicePauseLeftCount + "次"
        // Left-aligned because the text is a multi-line numbered list.
        content.gravity = Gravity.START
        CommonDialogFragment.newInstance(content).setOnEnterListener(object :
            CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                // Confirm sends the pause request for the activated card; cancel does nothing.
                if (this@NewServiceAllBagActivity.myCardBean != null) {
                    serviceApply(this@NewServiceAllBagActivity.myCardBean!!.mpActivatedCardVo.userServiceCardId)
                }
            }

            override fun onClickCancel() {

            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun showResumeDialog() {
        val content = DialogContent()
        content.title = "马上恢复订阅？"
        CommonDialogFragment.newInstance(content).setOnEnterListener(object :
            CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                if (this@NewServiceAllBagActivity.myCardBean != null) {
                    // Confirm sends the resume request for the activated card; cancel does
                    // nothing.
                    serviceRecover(this@NewServiceAllBagActivity.myCardBean!!.mpActivatedCardVo.userServiceCardId)
                }
            }

            override fun onClickCancel() {
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun showContinueCardDialog() {
        if (this.myCardBean != null) {
            val content = DialogContent()
            // Without an activated card, or without card data, no dialog appears.
            if (this.myCardBean!!.hasActivatedCard()) {
                // A leftCount of 25 shows the refusal below; 24 or fewer goes on to the renew
                // confirmation.
                if (this.myCardBean!!.mpActivatedCardVo.leftCount > 24) {
                    content.title = "续卡失败"
                    content.content = "您最多可续期2年服务"
                    content.showCancelBtn = false
                    content.ok = "知道了"
                    CommonDialogFragment.newInstance(content).setOnEnterListener(object :
                        CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {

                        }

                        override fun onClickCancel() {

                        }
                    }).show(supportFragmentManager, "CommonDialogFragment")
                } else {
                    // Renewal uses the first unactivated card; with none, nothing is shown.
                    if (this.myCardBean!!.mpUnActivatedCardVos.size > 0) {
                        content.title = "是否确认续卡"
                        val serviceDuration =
                            this.myCardBean!!.mpUnActivatedCardVos[0].serviceDuration
                        // Text built from the first unactivated card's service duration and its
                        // bag count.
                        content.content =
                            "续卡后将为您当前的订阅延长" + serviceDuration + "的服务周期、" +
                                    "书袋数: " + this.myCardBean!!.mpUnActivatedCardVos[0].serviceCount + "个书袋"
                        content.showCancelBtn = true
                        content.ok = "立即续卡"
                        content.cancel = "再想想"
                        CommonDialogFragment.newInstance(content).setOnEnterListener(object :
                            CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                // Submits the first unactivated card's cardId, read again when the
                                // button is pressed.
                                this@NewServiceAllBagActivity.continueCard(this@NewServiceAllBagActivity.myCardBean!!.mpUnActivatedCardVos[0].cardId)
                            }

                            override fun onClickCancel() {

                            }
                        }).show(supportFragmentManager, "CommonDialogFragment")
                    }
                }
            }
        }
    }

    /**
     * 获取服务卡信息
     */
    private fun getMyCardService() {
        // Restores the grey that an earlier empty result may have replaced with white.
        setBackgroundColor(Color.parseColor("#f9f9f9"))
        // Dismissed by the bag list callbacks, not by the card request below.
        showProgressDialog()
        // The card data labels the empty view's button and picks its action; it may come after the
        // list, so the empty view is set again when it arrives.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.MY_CARD_SERVICE,
            object : RequestHelper.OnDataBack<MyCardBean> {
                override fun onData(pData: MyCardBean?, hasMore: Boolean?, dataCount: String?) {
                    // A null reply leaves myCardBean null, and setEmptyView then changes nothing.
                    this@NewServiceAllBagActivity.myCardBean = pData
                    setEmptyView()
                }

                // On failure the previous myCardBean stays in place.
                override fun onFail(resultStatus: ResultStatusBean?) {
                }
            })
        // The list and next-date requests start at once, without waiting for card data.
        getUserCardServiceList()
        // Adds the header only while the adapter has none; an empty list removes it, so the next
        // reload adds it back.
        if (adapter.headerLayoutCount == 0) adapter.addHeaderView(headerView)
    }

    /**
     * get user card service
     */
    private fun getUserCardServiceList() {
        setHeaderView()
        // Both requests pass serviceCardId 0.
        getBagOrderList(0)
        getNextBagTime(0)
    }

    /**
     * 获取书袋订单列表
     */
    private fun getBagOrderList(serviceCardId: Int) {
        // pageNum and size come from the base list class.
        val map: MutableMap<String, Any> = ArrayMap()
        map["serviceCardId"] = serviceCardId
        map["pageNum"] = pageNum
        map["size"] = size
        RequestHelper.doBaseRequest(
            this,
            1,
            map,
            null,
            Urls.GET_BAG_ORDER_LIST_V2,
            object : RequestHelper.OnDataBack<List<BookBagBean>> {
                override fun onData(
                    pData: List<BookBagBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // Each reply ends the progress dialog and the load-more indicator, whatever
                    // the data.
                    this@NewServiceAllBagActivity.dismissProgressDialog()
                    this@NewServiceAllBagActivity.finishLoadmore()
                    if (pData != null) {
                        // Page 1 replaces the list; later pages are appended.
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                            // An empty first page shows only the empty view: white background,
                            // button set from card data, header and footer removed.
                            if (pData.isEmpty()) {
                                setBackgroundColor(Color.WHITE)
                                setEmptyView()
                                adapter.removeAllHeaderView()
                                adapter.removeAllFooterView()
                                adapter.setEmptyView(this@NewServiceAllBagActivity.emptyView)
                            }
                        } else {
                            adapter.addData(pData)
                        }

                        // A null hasMore counts as no more pages.
                        setHasMorePages(hasMore ?: false)
                    } else {
                        // A null payload on any page switches to the same empty state as an empty
                        // first page.
                        setBackgroundColor(Color.WHITE)
                        setEmptyView()
                        adapter.removeAllHeaderView()
                        adapter.removeAllFooterView()
                        adapter.setEmptyView(this@NewServiceAllBagActivity.emptyView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    this@NewServiceAllBagActivity.dismissProgressDialog()
                    this@NewServiceAllBagActivity.finishLoadmore()
                    // Undoes the increment from onLoadmore so the failed page is asked for again;
                    // page 1 stays at 1.
                    if (pageNum > 1) pageNum--
                    AppUtil.showShort(resultStatus?.message)
                }
            })
    }

    /**
     * 获取下一次书袋生成的开始时间
     */
    private fun getNextBagTime(serviceCardId: Int) {
        val map: MutableMap<String, Any> = ArrayMap()
        map["serviceCardId"] = serviceCardId
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.GET_NEXT_AUTO_CREATETIME,
            object : RequestHelper.OnDataBack<Long> {
                override fun onData(pData: Long?, hasMore: Boolean?, dataCount: String?) {
                    // Updates the header while holding the activity's monitor.
                    synchronized(this@NewServiceAllBagActivity) {
                        // Only a positive timestamp is shown, as "yyyy.MM.dd"; null, 0 or negative
                        // hides the card.
                        if (pData != null && pData > 0) {
                            val date2String =
                                DateUtils.getDate2String(pData, "yyyy.MM.dd")
                            setNextBagTime(date2String)
                        } else {
                            setNextBagTime("")
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {

                }
            })
    }

    /**
     * 获取剩余暂停次数
     */
    private fun getServicePauseLeft(userServiceCardId: Int) {
        // The card id travels in the string array argument, not in the parameter map.
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf(userServiceCardId.toString()),
            Urls.GET_SERVICE_PAUSE_LEFT,
            object : RequestHelper.OnDataBack<Int> {
                override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                    // A null count is stored as 0.
                    this@NewServiceAllBagActivity.servicePauseLeftCount = pData ?: 0
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // Failure leaves the count unchanged and shows the server message if there is
                    // one.
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * 服务恢复
     */
    private fun serviceRecover(userServiceCardId: Int) {
        // The dialog is dismissed on both outcomes; on success getMyCardService shows it again for
        // the reload.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            null,
            arrayOf(userServiceCardId.toString()),
            Urls.SERVICE_RECOVER,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    this@NewServiceAllBagActivity.dismissProgressDialog()
                    AppUtil.showShort("已恢复服务")
                    // Back to page 1 so the reload replaces the list with the card's new state.
                    this@NewServiceAllBagActivity.pageNum = 1
                    this@NewServiceAllBagActivity.getMyCardService()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    this@NewServiceAllBagActivity.dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * 服务暂停
     */
    private fun serviceApply(userServiceCardId: Int) {
        // Same flow as serviceRecover, but against the pause endpoint with its own toast.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            null,
            arrayOf(userServiceCardId.toString()),
            Urls.SERVICE_APPLY,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    this@NewServiceAllBagActivity.dismissProgressDialog()
                    AppUtil.showShort("已暂停服务")
                    // Reset before reloading so the new state replaces the old list.
                    this@NewServiceAllBagActivity.pageNum = 1
                    this@NewServiceAllBagActivity.getMyCardService()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    this@NewServiceAllBagActivity.dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun continueCard(cardId: Int) {
        val map: MutableMap<String, Any> = ArrayMap()
        // Unlike pause and resume, the id goes in the parameter map.
        map["cardId"] = cardId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            map,
            null,
            Urls.CONTINUE_CARD,
            object : RequestHelper.OnDataBack<JSONObject> {
                // The progress dialog is not dismissed here; getMyCardService shows it again and
                // the bag list reply dismisses it.
                override fun onData(pData: JSONObject?, hasMore: Boolean?, dataCount: String?) {
                    this@NewServiceAllBagActivity.pageNum = 1
                    this@NewServiceAllBagActivity.getMyCardService()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // Failure dismisses the dialog and shows the server message when one is
                    // present.
                    this@NewServiceAllBagActivity.dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }
}
