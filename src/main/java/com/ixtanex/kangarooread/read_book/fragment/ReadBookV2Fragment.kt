/*
 * Renders a reading-companion home screen that shows a user's daily clock-in progress, streak
 * counts and a row of consecutive clock-in reward cells, and routes each tap to another screen.
 * initView sizes the header against the status bar, then calls setView, which waits until the view
 * is ready and, for a logged-in user, starts the mission, visibility, home-data and QR-code
 * requests. Each request answers through a RequestHelper callback that fills part of the view
 * (initClockInMission, initInfo) or caches a result in a field (qrCode, taskRuleBean). onClick
 * sends a logged-out user to login for every target except the back button, and the rule dialog
 * and the clock-in mode choice reuse the cached rule data and a stored preference.
 */
package com.ixtanex.kangarooread.read_book.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.device.entity.DeviceInfoBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ClockInMissionBean
import com.ixtanex.kangarooread.read_book.entity.MissionUnitBean
import com.ixtanex.kangarooread.read_book.entity.ReadHomeInfoBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventClockInClick
import com.ixtanex.kangarooread.utils.popup.ChooseClockInTypePopup
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.lihang.ShadowLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReadBookV2Fragment : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Becomes true in initView before setView runs; setView's background loop polls it, so setView
     * can be called before the view exists and still touch views only after initView.
     */
    private var hasViewPrepared = false
    private var searchLayoutWidth = 0
    /**
     * Image URL taken from the QR-code response; while it stays null, each setView call for a
     * logged-in user requests it again.
     */
    var qrCode: String? = null
    private var readHomeInfoBean: ReadHomeInfoBean? = null
    /**
     * Rule text cached after its first fetch, so later taps on tv_rule open the dialog without
     * another request.
     */
    private var taskRuleBean: TaskRuleBean? = null
    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_readbook_v2
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initData() {}
    /**
     * Offsets the search bar by the status bar height, then sizes the fading overlay and
     * background to sit under it. For example, with dp2px(44f) = 132 px and a 72 px status bar,
     * alpha_view is 204 px tall and rl_header gets a 210 px top margin when 6 dp is 18 px.
     */
    override fun initView(view: View) {
        hasViewPrepared = true
        setOnClickListener()
        BarUtils.addMarginTopEqualStatusBarHeight(this.view!!.findViewById<View>(R.id.ll_search_bar))
        AppUtil.resizeView(this.view?.findViewById<View>(R.id.alpha_view), BaseActivity.screenWidth, ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight())
        AppUtil.resizeView(this.view?.findViewById(R.id.iv_bg), BaseActivity.screenWidth, ConvertUtils.dp2px(243f) + ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight())
        AppUtil.setViewMarginTop(this.view?.findViewById(R.id.rl_header), ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(6f))
        setView()
        // Fades the overlay in over the first 50 px of scroll: scrollY 25 gives alpha 0.5, and 80
        // is clamped to 1.
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            var f = scrollY / 50f
            if (f > 1) {
                f = 1f
            }
            requireView().findViewById<View>(R.id.alpha_view).alpha = f
            // The back icon's selected state and the title color change only when the state
            // actually flips. They go back to white only at scrollY 0, where f is exactly 0.
            if (f == 0f) {
                if (requireView().findViewById<AppCompatImageView>(R.id.iv_back_btn).isSelected) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_back_btn).isSelected = false
                    requireView().findViewById<TextView>(R.id.tv_read).setTextColor(Color.WHITE)
                }
            } else {
                if (!requireView().findViewById<AppCompatImageView>(R.id.iv_back_btn).isSelected) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_back_btn).isSelected = true
                    requireView().findViewById<TextView>(R.id.tv_read).setTextColor(Color.parseColor("#333333"))
                }
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_device).setOnClickListener {
            getDeviceInfo()
        }
    }

    /**
     * Shows a progress dialog and asks for the user's device. Any non-null answer opens the device
     * manager, a null answer opens device selection, and a failure only dismisses the dialog and
     * shows the server message if there is one.
     */
    private fun getDeviceInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(activity ?: return, 0,
                null, null, Urls.DEVICE_MANAGER, object : RequestHelper.OnDataBack<DeviceInfoBean> {
            override fun onData(pData: DeviceInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    IntentHelper.showDeviceManagerActivity(context)
                } else {
                    IntentHelper.showDeviceChooseActivity(context)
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
     * Fills the header and the counters from the home data. Only the logged-in branch reads pData;
     * the logged-out branch ignores it and writes "0" to every counter.
     */
    fun initInfo(pData: ReadHomeInfoBean?) {
        val login = BaseApplication.getInstance().isLogin
        if (login) {
            requireView().findViewById<RelativeLayout>(R.id.rl_header).visibility = View.VISIBLE
            // A total of 0 clock-in minutes shows the start button and hides the "clocked in"
            // group and the repeat button; any other total shows the reverse, with the minute
            // count as text.
            if (pData!!.dailyVo.totalClockInMinute == 0) {
                requireView().findViewById<TextView>(R.id.tv_start_clockin).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_has_clockin).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_clockin_again).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_tip).text = "Hi，今天还没陪宝宝哦"
            } else {
                requireView().findViewById<TextView>(R.id.tv_start_clockin).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_has_clockin).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_clockin_again).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_clockin_time).text = pData.dailyVo.totalClockInMinute.toString()
                requireView().findViewById<TextView>(R.id.tv_tip).text = "今日已完成陪伴任务"
            }
            requireView().findViewById<TextView>(R.id.tv_days).text = pData.continueDays.toString()
            requireView().findViewById<TextView>(R.id.tv_read_count).text = pData.totalDays.toString()
            requireView().findViewById<TextView>(R.id.tv_read_time_hour).text = pData.hour.toString()
            requireView().findViewById<TextView>(R.id.tv_borrowed_count).text = pData.borrowBookNum.toString()
            requireView().findViewById<TextView>(R.id.tv_feature_count).text = pData.userFeatureNum.toString()
            // The clock icon and the "set every day" label with notificationTimeStr appear only
            // when needNotification is true; otherwise the label shows the plain alarm text.
            requireView().findViewById<AppCompatImageView>(R.id.iv_clock).visibility = if (pData.needNotification) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.tv_clock_time).text = if (pData.needNotification) "已设置每天" + pData.notificationTimeStr else "伴读闹钟"
        } else {
            // When logged out, the mission card is hidden and the header is made INVISIBLE rather
            // than GONE, so it still takes its space in the layout.
            requireView().findViewById<ShadowLayout>(R.id.ll_clockin_task).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_start_clockin).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_has_clockin).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_clockin_again).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_header).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_days).text = "0"
            requireView().findViewById<TextView>(R.id.tv_read_count).text = "0"
            requireView().findViewById<TextView>(R.id.tv_read_time_hour).text = "0"
            requireView().findViewById<TextView>(R.id.tv_borrowed_count).text = "0"
            requireView().findViewById<TextView>(R.id.tv_feature_count).text = "0"
        }
    }

    override fun onGlobalLayout() {
    }

    /**
     * Each listed view uses this fragment as its click listener, so every tap lands in onClick,
     * which branches on the view id.
     */
    private fun setOnClickListener() {
        requireView().findViewById<LinearLayout>(R.id.ll_book_hourse).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_send_post).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_read_statistics).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_share_clock_in).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_start_btn).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_be_vip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_rule).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_clock_time).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_back_btn).setOnClickListener(this)
    }

    /**
     * Runs the wait on an IO coroutine and switches to Main for all view work. The 50 ms poll ends
     * at once when called from initView, because the flag is already set by then.
     */
    fun setView() {
        CoroutineScope(Dispatchers.IO).launch {
            // wait until initView has run
            while (!hasViewPrepared) {
                delay(50)
            }
            withContext(Dispatchers.Main) {
                // The VIP banner is hidden only for a logged-in user whose user_2 has a V2 card;
                // every other case shows it.
                requireView().findViewById<RelativeLayout>(R.id.rl_be_vip).visibility = if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.hasCardV2()) View.GONE else View.VISIBLE
                if (BaseApplication.getInstance().isLogin) {
                    continueClockInMission()
                    clockInMissionVisible()
                    clockInReadHome()
                    // The three data requests run on every call; the QR code is requested only
                    // while none has been stored yet.
                    if (qrCode == null) {
                        getQrCode()
                    }
                } else {
                    // A logged-out user gets an empty bean, which initInfo ignores apart from
                    // choosing its logged-out branch.
                    initInfo(ReadHomeInfoBean())
                }
            }
        }
    }

    /**
     * Builds the grid once and afterwards only swaps the adapter's data. The layout manager,
     * decoration and adapter are each created only when missing, so repeated mission responses do
     * not stack decorations.
     */
    private fun initClockInMission(pData: ClockInMissionBean) {
        if (requireView().findViewById<RecyclerView>(R.id.rv_clockin).layoutManager == null) {
            // The span count equals the item count, so all cells share one row; an empty list
            // still yields 1 span. Because the manager is reused, later lists keep the first span
            // count.
            requireView().findViewById<RecyclerView>(R.id.rv_clockin).layoutManager = GridLayoutManager(context, pData.continueClockInItemList.size.coerceAtLeast(1))
        }
        if (requireView().findViewById<RecyclerView>(R.id.rv_clockin).itemDecorationCount == 0) {
            // The 5 dp spacing decoration is added only when the RecyclerView has none, and it
            // takes the item count from the first response.
            requireView().findViewById<RecyclerView>(R.id.rv_clockin).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(5f), pData.continueClockInItemList.size, false))
        }
        if (requireView().findViewById<RecyclerView>(R.id.rv_clockin).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.rv_clockin).adapter = object : CommonAdapter<MissionUnitBean>(R.layout.item_clockin_task_v2, pData.continueClockInItemList) {
                override fun convert(helper: BaseViewHolder, item: MissionUnitBean?) {
                    if (item != null) {
                        // mutate() gives this cell its own copy of the background drawable state,
                        // so setting the color does not recolor other views that share the same
                        // drawable.
                        val drawable: GradientDrawable = helper.getView<View>(R.id.rl_bg).background.mutate() as GradientDrawable
                        // itemStatus 4 gets the highlighted background and a white date; every
                        // other status gets the grey look.
                        drawable.setColor(Color.parseColor(if (item.itemStatus == 4) "#FFC011" else "#F7F7F7"))
                        // tv_final_points always shows the last item's award, so a last item with
                        // pointsAward 50 gives "+50" in every cell. The setGone flags depend on
                        // status 4 and on whether the cell is in the last position: tv_points is
                        // keyed to a non-status-4 cell that is not last, while iv_coin and
                        // tv_final_points are keyed to a non-status-4 last cell.
                        helper.setText(R.id.tv_points, "+" + item.pointsAward)
                                .setText(R.id.tv_date, item.dateStr)
                                .setTextColor(R.id.tv_date, Color.parseColor(if (item.itemStatus == 4) "#ffffff" else "#999999"))
                                .setText(R.id.tv_final_points, "+" + data[data.size - 1].pointsAward)
                                .setGone(R.id.iv_active_coin, item.itemStatus == 4)
                                .setGone(R.id.tv_points, item.itemStatus != 4 && helper.layoutPosition != data.size - 1)
                                .setGone(R.id.iv_coin, item.itemStatus != 4 && helper.layoutPosition == data.size - 1)
                                .setGone(R.id.tv_final_points, item.itemStatus != 4 && helper.layoutPosition == data.size - 1)
                    }
                }
            }
        } else {
            (requireView().findViewById<RecyclerView>(R.id.rv_clockin).adapter as CommonAdapter<MissionUnitBean>).setNewData(pData.continueClockInItemList)
        }
    }

    /**
     * Shows the mission card only when the user is logged in at response time and the server
     * answers true. A false or null answer hides it; a failure only shows the message.
     */
    fun clockInMissionVisible() {
        RequestHelper.doBaseRequest(activity ?: return, 0,
                null, null, Urls.CLOCK_IN_MISSION_VISIBLE, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                requireView().findViewById<ShadowLayout>(R.id.ll_clockin_task).visibility =
                        if (BaseApplication.getInstance().isLogin && pData == true) View.VISIBLE else View.GONE
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Passes a non-null mission response to initClockInMission; a null response leaves the grid as
     * it was.
     */
    fun continueClockInMission() {
        RequestHelper.doBaseRequest(activity ?: return, 0,
                null, null, Urls.CONTINUE_CLOCKIN_MISSION, object : RequestHelper.OnDataBack<ClockInMissionBean> {
            override fun onData(pData: ClockInMissionBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    initClockInMission(pData)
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
     * Calls the base handler first, then dispatches by view id.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            // Every click target except the back button needs a logged-in user; otherwise the
            // click leads to the login screen.
            if (v.id == R.id.iv_back_btn || BaseApplication.getInstance().isLogin) {
                when (v.id) {
                    R.id.iv_back_btn -> activity?.finish()
                    R.id.ll_book_hourse -> IntentHelper.showBookHouseActivity(context)
                    R.id.ll_send_post -> {
                        context?.let { ctx ->
                            ChooseHomeworkTypePopup(ctx, object : OnItemClickListener {
                                override fun OnItemClick(position: Int) {
                                    IntentHelper.showSendPostActivity(IntentHelper.getPostParams(1, position))
                                }

                            }).showPopupWindow()
                        }
                    }
                    // Both the share button and the statistics link open the same statistics
                    // screen.
                    R.id.iv_share_clock_in, R.id.tv_read_statistics -> {
                        IntentHelper.showReadStatisticsActivity(context)
                    }
                    R.id.tv_start_btn -> {
                        // RECORD_STATUS 0 means no recording choice has been stored yet, so the
                        // mode dialog asks once. Any stored value (1 or 2) skips the dialog and
                        // shows the popup instead, where position 0 opens the plain clock-in
                        // screen and any other position opens the audio clock-in post.
                        if (SpUtils.getInt(context, "RECORD_STATUS", 0) == 0) {
                            showChooseClockInModeDialog()
                        } else {
                            ChooseClockInTypePopup(requireActivity(), object : OnItemClickListener {
                                override fun OnItemClick(position: Int) {
                                    if (position == 0) {
                                        eventClockInClick()
                                        IntentHelper.showClockInActivity(context)
                                    } else {
                                        eventClockInClick()
                                        IntentHelper.showSendPostActivity(IntentHelper.getAudioClockInPostParams())
                                    }
                                }
                            }).showPopupWindow()
                        }

                    }
                    R.id.rl_be_vip -> IntentHelper.showChooseServiceActivity(context)
                    // The first tap fetches the rules, and that fetch opens the dialog when it
                    // succeeds; later taps open the dialog from the cached taskRuleBean.
                    R.id.tv_rule -> if (taskRuleBean == null) {
                        getConfigDetailInfo()
                    } else {
                        showRuleDialog()
                    }
                    R.id.tv_clock_time -> IntentHelper.showReadNotificationActivity(context)

                }
            } else {
                IntentHelper.showLoginActivity(context)
            }
        }
    }

    /**
     * Stores the user's choice so the next start tap uses the popup instead of this dialog. Cancel
     * stores 1 and opens the plain clock-in screen, while OK stores 2 and opens the audio clock-in
     * post; both first call eventClockInClick.
     */
    private fun showChooseClockInModeDialog() {
        val content = DialogContent()
        content.title = "是否参与录音打卡"
        content.content = "声音记录你与孩子的伴读时光\n满10分钟同样可以获得积分哦"
        content.showCancelBtn = true
        content.gravity = Gravity.CENTER
        content.ok = "我要录音"
        content.cancel = "不录音"
        CommonDialogFragment.newInstance(content).setOnEnterListener ( object : CommonDialogFragment.OnEnterListener {
            override fun onClickCancel() {
                eventClockInClick()
                SpUtils.putInt(context, "RECORD_STATUS", 1)
                IntentHelper.showClockInActivity(context)
            }

            override fun onClickOk() {
                eventClockInClick()
                SpUtils.putInt(context, "RECORD_STATUS", 2)
                IntentHelper.showSendPostActivity(IntentHelper.getAudioClockInPostParams())
            }

        }).show(childFragmentManager, "CommonDialogFragment")
    }

    /**
     * Joins the rule lines into one left-aligned text with no cancel button. This needs
     * taskRuleBean to be set, which both callers ensure before calling.
     */
    private fun showRuleDialog() {
        val content = DialogContent()
        content.title = taskRuleBean!!.title
        var c = ""
        for (s: String? in taskRuleBean!!.content) {
            var s1 = s
            // Every entry that differs from the last entry gets a trailing newline, so ["a", "b"]
            // becomes "a\nb". An entry equal to the last one also gets none.
            if (s != taskRuleBean!!.content[taskRuleBean!!.content.size - 1]) {
                s1 = "$s\n"
            }
            c += s1
        }
        content.content = c
        content.showCancelBtn = false
        content.gravity = Gravity.START
        CommonDialogFragment.newInstance(content).show(childFragmentManager, "CommonDialogFragment")
    }

    /**
     * Requests a QR code for the home page path, with a scene string built from "a;" and the
     * user's id and a type of 7. Only a non-null response stores its cdnUrl in qrCode.
     */
    fun getQrCode() {
        if (activity == null) {
            return
        }
        val map: MutableMap<String, Any?> = ArrayMap<String, Any?>()
        map["path"] = "pages/home/index"
        map["scene"] = "a;" + BaseApplication.getInstance().user_2.id
        map["type"] = 7
        RequestHelper.doBaseRequest(activity!!, 0, map, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
            override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    qrCode = pData.cdnUrl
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
     * Keeps the latest home data in readHomeInfoBean and redraws the header from it; a null
     * response changes nothing.
     */
    fun clockInReadHome() {
        RequestHelper.doBaseRequest(activity ?: return, 0,
                null, null, Urls.CLOCK_IN_READ_HOME_PAGE, object : RequestHelper.OnDataBack<ReadHomeInfoBean> {
            override fun onData(pData: ReadHomeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    readHomeInfoBean = pData
                    initInfo(pData)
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
     * Shows a progress dialog while asking for configuration with queryType 1. The dialog is
     * dismissed on both paths, and only a non-null answer is cached and shown.
     */
    private fun getConfigDetailInfo() {
        if (activity == null) {
            return
        }
        showProgressDialog()
        val params: MutableMap<String, Any?> = ArrayMap<String, Any?>()
        params["queryType"] = 1
        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.CONFIG_DETAIL_INFO, object : RequestHelper.OnDataBack<TaskRuleBean> {
            override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    taskRuleBean = pData
                    showRuleDialog()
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


}
