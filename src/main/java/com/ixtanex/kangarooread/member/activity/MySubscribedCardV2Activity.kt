/*
 * Shows the signed-in user's subscription card, its book-bag list and the related rights, and lets
 * the user pause or resume the card. Every onResume calls getMyCardService, which stores the
 * result in myCardBean. If there is an activated card it starts the requests for the header, the
 * paged bag list, the next bag time, the pause count and the device rights. Otherwise it swaps the
 * list for an empty view that offers activation or purchase. The pause, resume and renew actions
 * post a request and then call getMyCardService again, so the screen is always redrawn from fresh
 * server data. myCardBean, pageNum and servicePauseLeftCount are shared between these callbacks,
 * and most readers dereference myCardBean with !!.
 */
package com.ixtanex.kangarooread.member.activity

import android.annotation.SuppressLint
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
import com.blankj.utilcode.util.SpanUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.MyRightsItem
import com.ixtanex.kangarooread.member.adapter.BagV2Adapter
import com.ixtanex.kangarooread.member.entity.BookBagBean
import com.ixtanex.kangarooread.member.entity.DeviceStatusBean
import com.ixtanex.kangarooread.member.entity.MyCardBean
import com.ixtanex.kangarooread.member.entity.ServiceCardBean
import com.ixtanex.kangarooread.member.entity.WishInfoBean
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

//我的订阅(全新)
class MySubscribedCardV2Activity : BaseListActivity() {
    //书袋列表适配器
    private val adapter by lazy {
        // One adapter instance is returned from setAdapter and also receives the header, the
        // footer and the empty view, so all list state lives here.
        BagV2Adapter()
    }

    /**
     * Set only by getServicePauseLeft after a card fetch. It is read only when the pause dialog
     * builds its text, so the dialog shows 0 until that request has returned.
     */
    private var servicePauseLeftCount: Int = 0//可暂停次数

    //头卡布局
    private val headerView by lazy {
        // The header is inflated against the RecyclerView's parent with attachToRoot false, so it
        // gets layout params but is attached only through adapter.addHeaderView. Being lazy, this
        // one instance is reused on every reload, which is why setHeaderView sets each visibility
        // and listener again on every call.
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.header_my_card_v2, parent, false)
    }

    /**
     * Holds tv_no_data, whose click is bound in setFooter. getBagOrderList attaches it only while
     * the card is not paused.
     */
    private val footerView by lazy {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.footer_my_subscribe_card, parent, false)
    }

    //没有订阅卡需要激活或者办卡的时候显示的UI
    private val emptyView by lazy {
        // Added through adapter.setEmptyView when the card fetch returns no activated card;
        // setEmptyView fills its button and hint.
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.empty_view_my_card_v2, parent, false)
    }

    /**
     * 设置布局管理器
     */
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        // Rows are stacked vertically, and the manager is built with the application context
        // rather than the activity.
        return LinearLayoutManager(applicationContext)
    }

    /**
     * 设置间隔Decoration
     */
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        // Converts 20 dp to pixels for the gap between bag rows, so the spacing is the same on
        // every screen density.
        return LinearItemDecoration(ConvertUtils.dp2px(20f))
    }

    /**
     * 设置适配器
     */
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resets to page 1 so the list callback replaces the rows instead of appending. It passes
        // serviceCardId 0, the same value getUserCardServiceList uses.
        pageNum = 1
        getBagOrderList(0)
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        // pageNum is advanced before the request so that getBagOrderList's callback takes the
        // append branch for the new page.
        pageNum++
        getBagOrderList(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Refresh, load-more and over-scroll are all switched off here, so the list is loaded by
        // the card-fetch chain rather than by pull gestures.
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#f9f9f9"))
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableLoadmore(false)
    }

    override fun onResume() {
        // Reloading on every resume means that, after returning from the activation, purchase,
        // upgrade or card-list screens, the header and list show what those screens changed.
        super.onResume()
        getMyCardService()//获取卡片以及剩余份数
    }

    /**
     * 设置下次自动生成的书袋时间
     * @param nextBagTime 下次生成的书袋时间
     */
    private fun setNextBagTime(nextBagTime: String) {
        // An empty string hides the whole next-bag panel. getNextBagTime passes "" when the server
        // gives no time or a value of 0 or less.
        headerView.findViewById<View>(R.id.card_view_next_bag).visibility =
            if (nextBagTime.isEmpty()) View.GONE else View.VISIBLE
        headerView.findViewById<TextView>(R.id.tv_next_bag_start_time).text = nextBagTime
    }

    /**
     * Fills the header from pData and from the global user. The upgrade button follows
     * allowUpdateSubscription. An activated card with expireTime 0 shows the expired panel, and
     * any other expireTime shows the normal card panel. hasPaused then switches the background,
     * the title and the text colours between the paused and normal looks. The list parameter is
     * not read here.
     */
    private fun setHeaderView(pData: MyCardBean, list: List<ServiceCardBean>) {
        headerView.findViewById<View>(R.id.btn_upgrade_service).visibility =
            if (BaseApplication.getInstance().user_2.allowUpdateSubscription) View.VISIBLE else View.GONE
        //是否显示卡片过期窗口
        headerView.findViewById<View>(R.id.rl_card_bg_expire_end).visibility =
            if (pData.hasActivatedCard() && pData.mpActivatedCardVo.expireTime == 0L) View.VISIBLE else View.GONE
        //是否显示卡片窗口
        headerView.findViewById<View>(R.id.rl_card_bg).visibility =
            if (pData.hasActivatedCard() && pData.mpActivatedCardVo.expireTime != 0L) View.VISIBLE else View.GONE
        //暂停和正常状态显示
        headerView.findViewById<View>(R.id.rl_card_bg).setBackgroundResource(if (pData.mpActivatedCardVo.hasPaused) R.mipmap.bg_card_pause else R.mipmap.bg_card_normal)
        // When paused, the card name is replaced by the paused label and the text is drawn in the
        // lighter greys. Otherwise serviceName is shown in the darker colour.
        headerView.findViewById<TextView>(R.id.tv_my_card_name).setTextColor(if (pData.mpActivatedCardVo.hasPaused) Color.parseColor("#666666") else Color.parseColor("#353535"))
        headerView.findViewById<TextView>(R.id.tv_my_card_name).text =
            if (pData.mpActivatedCardVo.hasPaused) "暂停中" else pData.mpActivatedCardVo.serviceName
        headerView.findViewById<TextView>(R.id.tv_left_count_title).setTextColor(
            if (pData.mpActivatedCardVo.hasPaused) Color.parseColor(
                "#999999"
            ) else Color.parseColor("#D27E0F")
        )
        headerView.findViewById<TextView>(R.id.tv_my_card_service_time)
            .setTextColor(if (pData.mpActivatedCardVo.hasPaused) Color.parseColor("#999999") else Color.parseColor("#D27E0F"))
        headerView.findViewById<TextView>(R.id.tv_my_card_left_count).setTextColor(
            if (pData.mpActivatedCardVo.hasPaused) Color.parseColor(
                "#666666"
            ) else Color.parseColor("#353535")
        )

        // Only a paused card shows the resume button. The apply-pause row appears only for an
        // activated card that is not paused, so the two never show together.
        headerView.findViewById<View>(R.id.btn_resume).visibility =
            if (pData.mpActivatedCardVo.hasPaused) View.VISIBLE else View.GONE
        headerView.findViewById<View>(R.id.btn_resume).setOnClickListener { showResumeDialog() }
        headerView.findViewById<View>(R.id.ll_apply_pause).visibility =
            if (pData.mpActivatedCardVo.hasPaused || !pData.hasActivatedCard()) View.GONE else View.VISIBLE
        // This row opens the all-cards screen; the pause confirmation itself is reached through
        // the footer's tv_no_data.
        headerView.findViewById<View>(R.id.ll_apply_pause).setOnClickListener { IntentHelper.showAllSubscribedCardActivity(applicationContext) }

        // Reads the myCardBean field rather than pData; getUserCardServiceList passes that same
        // object, so both give the same count.
        headerView.findViewById<TextView>(R.id.tv_all_card_count).text =
            "全部订阅卡 ${myCardBean!!.unUseCount}张"
        // A paused card shows its pause end date in the long Chinese pattern with an auto-resume
        // note. Otherwise it shows expireTime in the short dotted pattern followed by the expiry
        // word.
        headerView.findViewById<TextView>(R.id.tv_my_card_service_time).text =
            if (pData.mpActivatedCardVo.hasPaused) "暂停至${
                DateUtils.getDate2String(
                    pData.mpActivatedCardVo.pauseEndTime,
                    "yyyy年MM月dd日"
                )
            }（到期自动恢复）" else "${
                DateUtils.getDate2String(
                    pData.mpActivatedCardVo.expireTime,
                    "yyyy.MM.dd"
                )
            }到期"
        headerView.findViewById<TextView>(R.id.tv_my_card_service_time)
            .setTextColor(if (pData.mpActivatedCardVo.hasPaused) Color.parseColor("#999999") else Color.parseColor("#D27E0F"))
        headerView.findViewById<TextView>(R.id.tv_my_card_left_count).text =
            "${pData.mpActivatedCardVo.leftCount}"
        // These click listeners are reattached on every call, which is harmless because each
        // setOnClickListener replaces the previous one.
        headerView.findViewById<View>(R.id.btn_continue_card_expire_end)
            .setOnClickListener { IntentHelper.showAllSubscribedCardActivity(applicationContext) }
        headerView.findViewById<View>(R.id.ll_my_rights)
            .setOnClickListener { IntentHelper.showMyRightsActivity(applicationContext) }
        headerView.findViewById<View>(R.id.ll_my_all_cards)
            .setOnClickListener { IntentHelper.showAllSubscribedCardActivity(applicationContext) }
        headerView.findViewById<View>(R.id.btn_upgrade_service)
            .setOnClickListener { IntentHelper.showUpgradeNewServiceActivity(applicationContext) }
    }

    private fun setFooter() {
        // The click opens the pause dialog only when a card has been loaded and it is not paused.
        // While paused, or before any card has loaded, the tap does nothing.
        footerView.findViewById<TextView>(R.id.tv_no_data).setOnClickListener {
            if (myCardBean?.let { !it.mpActivatedCardVo.hasPaused } == true)
                showPauseDialog()
        }
    }

    private fun setEmptyView() {
        // The button label and the should-activate hint depend on whether any unactivated cards
        // exist.
        myCardBean?.let {
            emptyView.findViewById<CustomButton>(R.id.btn_rebuy).text =
                if (it.mpUnActivatedCardVos.size > 0) "激活订阅卡" else "现在成为会员"
            emptyView.findViewById<View>(R.id.tv_should_active).visibility =
                if (it.mpUnActivatedCardVos.size > 0) View.VISIBLE else View.GONE
            emptyView.findViewById<View>(R.id.btn_rebuy)
                .setOnClickListener {
                    // Clicking with unactivated cards and unUseCount 1 opens activation for the
                    // first unactivated card's cardId. With unUseCount above 1 it opens the card
                    // list, and with no unactivated cards it opens the purchase screen. If the
                    // list is non-empty but unUseCount is 0 or less, no branch runs.
                    if (myCardBean!!.mpUnActivatedCardVos.size > 0) {
                        if (myCardBean!!.unUseCount == 1) {
                            IntentHelper.showActivateStep1Activity(
                                applicationContext,
                                myCardBean!!.mpUnActivatedCardVos[0].cardId
                            )
                        } else if (myCardBean!!.unUseCount > 1) {
                            IntentHelper.showAllSubscribedCardActivity(applicationContext)
                        }
                    } else {
                        IntentHelper.showBuyCardActivity(applicationContext)
                    }
                }
        }
    }

    //暂停弹框
    private fun showPauseDialog() {
        // The text tells the user how many pause chances remain, taken from servicePauseLeftCount.
        // Confirming sends the activated card's userServiceCardId to serviceApply.
        val bean = DialogContent()
        bean.title = "申请暂停订阅？"
        bean.content = "1. 最长可申请2个月的暂停期\n" +
                "2. 暂停期间书袋不会生成直至恢复订阅\n" +
                "3. 2个月后自动恢复订阅\n" +
                "4. 暂停期间可随时点击申请恢复服务\n\n" +
                "剩余暂停机会：${servicePauseLeftCount}次"
        // The content is a multi-line numbered list, so it is aligned to the start instead of
        // centred.
        bean.gravity = Gravity.START
        CommonDialogFragment.newInstance(bean)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    // myCardBean can be set to null by a later card response while the dialog is
                    // open, so it is checked before it is dereferenced.
                    if (myCardBean != null)
                        serviceApply(myCardBean!!.mpActivatedCardVo.userServiceCardId)
                }

                override fun onClickCancel() {

                }
            })
            .show(supportFragmentManager, "CommonDialogFragment")
    }

    //恢复弹框
    private fun showResumeDialog() {
        // The dialog has only a title; confirming sends the activated card's userServiceCardId to
        // serviceRecover.
        val bean = DialogContent()
        bean.title = "马上恢复订阅？"
        CommonDialogFragment.newInstance(bean)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    if (myCardBean != null)
                        serviceRecover(myCardBean!!.mpActivatedCardVo.userServiceCardId)
                }

                override fun onClickCancel() {

                }
            })
            .show(supportFragmentManager, "CommonDialogFragment")
    }

    //续卡弹框
    private fun showContinueCardDialog() {
        // Does nothing unless a card has been loaded and it is activated. With leftCount above 24
        // it shows a dialog with only an OK button that does nothing when pressed, so 25 is
        // refused and 24 goes on. Otherwise, if unactivated cards exist, it asks for confirmation
        // using the first card's duration and count and renews with its cardId. If neither case
        // applies, no dialog appears.
        if (myCardBean == null)
            return
        val bean = DialogContent()
        if (myCardBean!!.hasActivatedCard()) {
            if (myCardBean!!.mpActivatedCardVo.leftCount > 24) {
                bean.title = "续卡失败"
                bean.content = "您最多可续期2年服务"
                bean.showCancelBtn = false
                bean.ok = "知道了"
                CommonDialogFragment.newInstance(bean)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {

                        }

                        override fun onClickCancel() {

                        }
                    })
                    .show(supportFragmentManager, "CommonDialogFragment")
            } else if (myCardBean!!.mpUnActivatedCardVos.isNotEmpty()) {
                bean.title = "是否确认续卡"
                bean.content =
                    "续卡后将为您当前的订阅延长${myCardBean!!.mpUnActivatedCardVos[0].serviceDuration}的服务周期、书袋数: ${myCardBean!!.mpUnActivatedCardVos[0].serviceCount}个书袋"
                bean.showCancelBtn = true
                bean.ok = "立即续卡"
                bean.cancel = "再想想"
                CommonDialogFragment.newInstance(bean)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            continueCard(myCardBean!!.mpUnActivatedCardVos[0].cardId)
                        }

                        override fun onClickCancel() {

                        }
                    })
                    .show(supportFragmentManager, "CommonDialogFragment")
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun getDeviceInfo() {
        // Requests the device-rights status and shows the rights row in the header only when the
        // response has type 1.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_DEVICE_RIGHTS,
            object : RequestHelper.OnDataBack<DeviceStatusBean> {
                override fun onData(
                    pData: DeviceStatusBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {
                        // setData is called even when type is not 1, so the row holds current data
                        // while hidden.
                        headerView.findViewById<MyRightsItem>(R.id.device_rights_layout).visibility =
                            if (pData.type == 1) View.VISIBLE else View.GONE
                        headerView.findViewById<MyRightsItem>(R.id.device_rights_layout)
                            .setData(pData)
                    } else {
                        // A null response hides the row.
                        headerView.findViewById<MyRightsItem>(R.id.device_rights_layout).visibility =
                            View.GONE
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // On failure only a toast is shown, and the row keeps whatever visibility it
                    // had.
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }


    /**
     * Overwritten by every card-service response, including a null one. Later callbacks read it
     * with !!, so they rely on the last response having held a card.
     */
    private var myCardBean: MyCardBean? = null
    private fun getMyCardService() {
        // Resets pageNum to 1 so the bag list that follows replaces the rows. The progress dialog
        // opened here is closed by the empty branch, by onFail, or by getBagOrderList's callback.
        pageNum = 1
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.MY_CARD_SERVICE,
            object : RequestHelper.OnDataBack<MyCardBean> {
                override fun onData(pData: MyCardBean?, hasMore: Boolean?, dataCount: String?) {
                    myCardBean = pData
                    // The activated branch starts the list, pause-count and device requests. Their
                    // callbacks arrive independently and in no fixed order.
                    if (pData != null && pData.hasActivatedCard()) {
                        setBackgroundColor(Color.parseColor("#f9f9f9"))
                        adapter.setHasPaused(pData.mpActivatedCardVo.hasPaused)
                        getUserCardServiceList()
                        getServicePauseLeft(pData.mpActivatedCardVo.userServiceCardId)
                        getDeviceInfo()
                        // The header is a single lazy instance, so it is added only while the
                        // adapter has none, to avoid adding it twice on reload.
                        if (adapter.headerLayoutCount == 0) {
                            adapter.addHeaderView(headerView)
                        }
                    } else {
                        // With no activated card, the progress dialog is closed here because no
                        // list request will follow. The header and footer are removed and the
                        // empty view is shown on a white background.
                        dismissProgressDialog()
                        setBackgroundColor(Color.WHITE)
                        setEmptyView()
                        adapter.removeAllHeaderView()
                        adapter.removeAllFooterView()
                        adapter.setEmptyView(emptyView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // On failure the previous myCardBean and views are left as they were, and only
                    // a toast is shown.
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )

    }

    private fun getUserCardServiceList() {
        // Draws the header from the already stored card, then requests the first bag page and the
        // next bag time, both with serviceCardId 0.
        setHeaderView(myCardBean!!, listOf())
        getBagOrderList(0)
        getNextBagTime(0)
    }

    private fun getWishListHeader() {
        // Fills the wish-list part of the header. A null response or a failure leaves it
        // untouched.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_WISH_INFO,
            object : RequestHelper.OnDataBack<WishInfoBean> {
                @SuppressLint("CheckResult")
                override fun onData(pData: WishInfoBean?, hasMore: Boolean?, dataCount: String?) {
                    synchronized(this@MySubscribedCardV2Activity) {
                        pData?.let {
                            headerView.findViewById<View>(R.id.wish_list_layout).visibility =
                                View.VISIBLE
                            val tvRight = headerView.findViewById<TextView>(R.id.tv_right)
                            val tvLeft = headerView.findViewById<TextView>(R.id.tv_left)
                            // With 0 booked books, both texts are grey and the right one says
                            // nothing is booked and is marked selected. With, for example, 3
                            // booked books, the left text is built by SpanUtils with " 3 " in
                            // orange between grey parts, and the right text shows the server's
                            // content in orange.
                            if (it.appointmentBookCount == 0) {
                                tvLeft.text = "心愿单预约"
                                tvLeft.setTextColor(Color.parseColor("#666666"))

                                tvRight.setTextColor(Color.parseColor("#666666"))
                                tvRight.text = "未预约"
                                tvRight.isSelected = true

                            } else {
                                SpanUtils.with(tvLeft).append("心愿单已预约")
                                    .setForegroundColor(Color.parseColor("#666666"))
                                    .append(" ${it.appointmentBookCount} ")
                                    .setForegroundColor(Color.parseColor("#FF8834"))
                                    .append("本")
                                    .setForegroundColor(Color.parseColor("#666666")).create()

                                tvRight.setTextColor(Color.parseColor("#FF8834"))
                                tvRight.text = it.content
                                tvRight.isSelected = false
                            }
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {

                }
            }
        )
    }

    private fun getBagOrderList(serviceCardId: Int) {
        // Sends the card id, the current pageNum and a fixed page size of 10.
        val map = ArrayMap<String, Any>()
        map["serviceCardId"] = serviceCardId
        map["pageNum"] = pageNum
        map["size"] = 10
        RequestHelper.doBaseRequest(
            this,
            1,
            map,
            null,
            Urls.GET_BAG_ORDER_LIST_V2,
            object : RequestHelper.OnDataBack<List<BookBagBean>> {
                override fun onData(
                    pData: List<BookBagBean>?, hasMore: Boolean?, dataCount: String?
                ) {
                    // Closes the dialog opened by getMyCardService and ends any load-more spinner,
                    // even when pData is null.
                    dismissProgressDialog()
                    finishLoadmore()
                    synchronized(this@MySubscribedCardV2Activity) {
                        pData?.let {
                            // Page 1 replaces the rows and any later page appends. For example,
                            // after one onLoadmore pageNum is 2 and addData runs.
                            if (pageNum == 1) {
                                adapter.setNewData(it)
                            } else {
                                adapter.addData(it)
                            }
                            // A missing hasMore flag counts as no more pages.
                            setHasMorePages(hasMore ?: false)
                            // While the card is not paused, the footer is added if it is absent
                            // and its click is bound. While paused, any footer is removed. This
                            // reads myCardBean!!, which only the activated-card path reaches.
                            if (!myCardBean!!.mpActivatedCardVo.hasPaused && adapter.footerLayoutCount == 0) {
                                if (adapter.footerLayoutCount == 0) {
                                    adapter.addFooterView(footerView)
                                }
                                setFooter()
                            } else if (myCardBean!!.mpActivatedCardVo.hasPaused && adapter.footerLayoutCount > 0) {
                                adapter.removeAllFooterView()
                            }
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    finishLoadmore()
                    // Only clears the paging spinner; the list keeps whatever rows it already
                    // held, and pageNum is rolled back from the value onLoadmore gave it.
                    if (pageNum > 1) pageNum--
                    AppUtil.showShort(resultStatus?.message)
                }
            }
        )
    }

    private fun getNextBagTime(serviceCardId: Int) {
        val map = ArrayMap<String, Any>()
        map["serviceCardId"] = serviceCardId
        // Asks for the next automatic bag time, which comes back as a Long timestamp.
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_NEXT_AUTO_CREATETIME, object : RequestHelper.OnDataBack<Long> {
            override fun onData(pData: Long?, hasMore: Boolean?, dataCount: String?) {
                synchronized(this@MySubscribedCardV2Activity) {
                    // A null or non-positive value hides the panel. Any other value is formatted
                    // in the dotted pattern. Failures leave the panel as it was.
                    if (pData == null || pData <= 0) {
                        setNextBagTime("")
                    } else {
                        val date2String = DateUtils.getDate2String(pData, "yyyy.MM.dd")
                        setNextBagTime(date2String)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {

            }
        })
    }

    /**
     * 获取剩余可暂停次数
     */
    private fun getServicePauseLeft(userServiceCardId: Int) {
        // The card id is sent as a string in the string-array argument rather than in the
        // parameter map.
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf(userServiceCardId.toString()),
            Urls.GET_SERVICE_PAUSE_LEFT,
            object : RequestHelper.OnDataBack<Int> {
                override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                    // A null response counts as no pauses left.
                    servicePauseLeftCount = pData ?: 0
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // On failure the previous count is kept and only a toast is shown.
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }

    /**
     * 会员卡暂停后申请恢复
     */
    private fun serviceRecover(userServiceCardId: Int) {
        // Any onData is treated as success whatever the Boolean says. The card is then fetched
        // again, so the header redraws in its unpaused look.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            null,
            arrayOf(userServiceCardId.toString()),
            Urls.SERVICE_RECOVER,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    AppUtil.showShort("已恢复服务")
                    getMyCardService()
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
     * 会员卡暂停
     */
    private fun serviceApply(userServiceCardId: Int) {
        // Same flow as serviceRecover: any onData counts as success, and the reload redraws the
        // header in its paused look and removes the footer.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            null,
            arrayOf(userServiceCardId.toString()),
            Urls.SERVICE_APPLY,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    AppUtil.showShort("已暂停服务")
                    getMyCardService()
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

    private fun continueCard(cardId: Int) {
        val map = ArrayMap<String, Any>()
        // The card to renew is sent in the parameter map under cardId.
        map["cardId"] = cardId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this, 1, map, null, Urls.CONTINUE_CARD,
            object : RequestHelper.OnDataBack<JSONObject> {
                override fun onData(
                    pData: JSONObject?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // The progress dialog is not closed here; getMyCardService opens it again and
                    // its own callbacks close it.
                    getMyCardService()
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
     * 标题
     */
    override fun getActionBarTitle(): String {
        // Title shown in the action bar.
        return "我的订阅"
    }

    /**
     * 显示标题栏
     */
    override fun showActionBar(): Boolean {
        return true
    }

    /**
     * 显示返回按钮
     */
    override fun showBackBtn(): Boolean {
        return true
    }


    override fun isImmerse(): Boolean {
        // Immersive mode is paired with the transparent action bar colour below, so the content
        // shows behind the bar.
        return true
    }

    override fun registerEventbus(): Boolean {
        // This screen does not register for EventBus; it reloads only through onResume and its own
        // request callbacks.
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }
}
