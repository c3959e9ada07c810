/*
 * Main tab screen that hosts four fragments (home, find, course and me) in a tab activity that
 * also carries an audio player view. On create and on restart it sends several RequestHelper
 * calls, and their callbacks push results into the fragments by fixed list index. The logged-in
 * path refreshes the tabs only after user info returns; the logged-out path refreshes them at
 * once. The findTabHasMsg flag is shared by getFindTabMsg, the NEW badge animation and
 * hideTabNewMsg, and it decides whether a red point follows the badge. EventBus handlers let other
 * screens switch tabs, re-query the new-user activity or reset the UI to its logged-out state.
 */
package com.ixtanex.kangarooread

import android.annotation.SuppressLint
import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimplePlayerTabActivity
import com.ixtanex.kangarooread.course.fragment.CourseV3Fragment
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.home.fragment.HomeV3Fragment
import com.ixtanex.kangarooread.member.fragment.FindFragment
import com.ixtanex.kangarooread.member.fragment.MeV2Fragment
import com.ixtanex.kangarooread.message.entity.MessageHomeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.order.entity.UpdateBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.UpdateApp
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.eventTabFind
import com.ixtanex.kangarooread.utils.eventTabGrowUp
import com.ixtanex.kangarooread.utils.eventTabHome
import com.ixtanex.kangarooread.utils.eventTabMine
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.qiyukf.nimlib.sdk.msg.model.IMMessage
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.msg.OnPushMessageListener
import com.qiyukf.unicorn.api.msg.PushMessageExtension
import kotlinx.android.synthetic.main.main_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered as a Unicorn push listener in onCreate and removed in onDestroy; its onReceive does
 * nothing, so registration has no visible effect here.
 */
class MainV2Activity : SimplePlayerTabActivity(), OnPushMessageListener {

    /**
     * Tab shown first, read lazily from the launching intent's "INDEX" extra; it defaults to 0
     * (home) and is cached after the first read.
     */
    private val firstIndex by lazy {
        intent.getIntExtra("INDEX", 0)
    }

    /**
     * Defaults to true, so the application session is reset on create unless the caller passes
     * false explicitly.
     */
    private val refreshSession by lazy {
        intent.getBooleanExtra("REFRESH_SESSION", true)
    }

    private val updateApp by lazy {
        UpdateApp()
    }
    /**
     * Set true only when the find-tab query reports new content and cleared only by hideTabNewMsg;
     * the NEW badge animation reads it when it ends to decide whether the red point appears.
     */
    var findTabHasMsg = false
    // 是否首次渲染UI
    var isFirstTimeRenderUI = true

    //更新底部 Tab 选中状态
    override fun onNavigationClick(index: Int) {
        // This order must match setFragments, so that position 1 (radioRead) is the FindFragment
        // tab.
        val views = arrayOf<View>(
            radioHome,
            radioRead,
            radioGrowup,
            radioMember
        )
        // Exactly one view is selected for an index in 0..3; any other index leaves all four
        // unselected.
        views.forEachIndexed { i, view ->
            view.isSelected = (i == index)
        }
    }

    //配置 Fragment
    override fun setFragments(): MutableList<Fragment> {
        // List order fixes the indices that every fragments[n] cast below relies on; swapping two
        // entries makes those casts throw ClassCastException.
        return mutableListOf(HomeV3Fragment(), FindFragment(), CourseV3Fragment(), MeV2Fragment())
    }

    //配置 FragmentContainerId
    override fun setContainerId(): Int {
        return content.id
    }

    //设置默认显示的 Fragment
    override fun setShowIndex(): Int {
        return firstIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the extra is false, the existing application session is kept.
        if (refreshSession) {
            BaseApplication.getInstance().setSession()
        }
        // Paired with removePushMessageListener in onDestroy, so the listener lives as long as
        // this activity.
        Unicorn.addPushMessageListener(this)

        // The version check and the new-version guide run only here, not in onRestart.
        getAppVersion()
        initNewVerNavigation()
        getConfigDetailInfo()
        // The logged-in branch leaves tab refreshing to the getUserInfo callback, which refreshes
        // on both success and failure, so only the logged-out branch calls refreshTabs directly.
        if (BaseApplication.getInstance().isLogin()) {
            getUserInfo(false)
            showNewUserActive()
            getAllNotification()
            getFindTabMsg()
        } else {
            refreshTabs()
        }
    }

    override fun setPlayerParentView(): ViewGroup {
        return content
    }

    /**
     * 显示找书 Tab 的新消息提示
     * 当前在找书页时直接刷新并隐藏提示;
     * 否则在 NEW 和红点都未显示时先显示 NEW, 5 秒后缩小隐藏, 若仍有未消费的消息则显示红点
     */
    @SuppressLint("CheckResult")
    private fun showTabNewMsg() {
        //如果指针指向当前页才能清数据
        if (curIndex == 1) {
            (fragments[1] as FindFragment).refreshMsg()
            // While the find tab is visible the fragment reloads its own messages, so both badges
            // are dropped and the flag is reset instead of being animated.
            hideTabNewMsg()
            return
        }
        //创建第一个动画
        if (!view_new.isShown && !view_red_point.isShown) {
            //先显示 NEW
            if (!view_new.isShown) {
                view_new.visibility = View.VISIBLE
            }
            // Trace: NEW becomes visible, waits 5000 ms, then shrinks over 500 ms, so it
            // disappears about 5.5 s after the call; the red point then zooms in only if
            // findTabHasMsg is still true.
            YoYo.with(Techniques.ZoomOut)
                .delay(5000)
                .duration(500)
                .repeat(0).withListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        Logs.e("debug","onAnimationEnd")
                        // Hiding NEW makes isShown false again, so a later call can restart the
                        // sequence only while the red point is also hidden.
                        view_new.visibility = View.GONE
                        //主动查看一遍 全局变量 是否有红点数据待消费
                        if (findTabHasMsg) {
                            zoomInRedPoint()
                        }
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                .playOn(view_new)
        }
    }

    //隐藏找书 Tab 的新消息数
    fun hideTabNewMsg() {
        // Clearing the flag also stops a NEW animation that is still running from showing the red
        // point when it ends.
        findTabHasMsg = false
        view_new.visibility = View.GONE
        view_red_point.visibility = View.GONE
    }

    //显示小红点 动画
    private fun zoomInRedPoint() {
        // There is no auto-hide, so the red point stays until hideTabNewMsg runs.
        YoYo.with(Techniques.ZoomIn)
            .duration(500)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    // Visibility is switched on at animation start so the point is visible while
                    // it zooms in.
                    view_red_point.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

            })
            .playOn(view_red_point)
    }

    override fun isImmerse(): Boolean {
        return true
    }


    /**
     * Repeats the onCreate refresh without the session, version and guide steps; getUserInfo(true)
     * routes the logged-in path to the lighter refreshRestartTabs.
     */
    override fun onRestart() {
        super.onRestart()
        getConfigDetailInfo()
        if (BaseApplication.getInstance().isLogin()) {
            getUserInfo(true)
            showNewUserActive()
            getAllNotification()
            getFindTabMsg()
        } else {
            refreshRestartTabs()
        }
    }

    /**
     * 初始化各个Tab 首页，找书，成长，我的
     */
    private fun refreshTabs() {
        (fragments[0] as HomeV3Fragment).doRequest()
        (fragments[1] as FindFragment).doRequest()
        (fragments[1] as FindFragment).doListRequest()
        (fragments[2] as CourseV3Fragment).refresh()
        (fragments[3] as MeV2Fragment).refreshView()
    }

    /**
     * Lighter than refreshTabs: the FindFragment list request is skipped and the course tab only
     * updates its upgrade layout instead of fully refreshing.
     */
    private fun refreshRestartTabs() {
        (fragments[0] as HomeV3Fragment).doRequest()
        (fragments[1] as FindFragment).doRequest()
        (fragments[2] as CourseV3Fragment).setUpgradeVipLayout()
        (fragments[3] as MeV2Fragment).refreshView()
    }

    /**
     * 初始化新版本消息提示
     */
    private fun initNewVerNavigation() {
        // The guide shows by default until its button is tapped, which stores false so it stays
        // hidden on later launches.
        if (SpUtils.getBoolean(applicationContext, "SHOW_NEW_VER_NAVIGATION", true)) {
            ll_new_ver_navigation.visibility = View.VISIBLE

            // Pads the guide header by the status bar height so its content sits below the status
            // bar.
            iv_header.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
            iv_show_new_ver_btn.setOnClickListener {
                ll_new_ver_navigation.visibility = View.GONE
                SpUtils.putBoolean(applicationContext, "SHOW_NEW_VER_NAVIGATION", false)
            }
        }
    }

    /**
     * 获取APP版本信息
     */
    private fun getAppVersion() {
        // A non-null result is handed to UpdateApp's dialog; the same UpdateApp instance also
        // receives onActivityResult, so both calls share its state.
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.APP_AN_VERSION,
            object : RequestHelper.OnDataBack<UpdateBean> {
                override fun onData(pData: UpdateBean?, hasMore: Boolean?, dataCount: String?) {
                    // A null result shows no dialog, and a failure only shows a toast.
                    pData?.let {
                        updateApp.showUpdateDialog(this@MainV2Activity, it)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            })
    }

    /**
     * 获取后台配置详细信息
     */
    private fun getConfigDetailInfo() {
        val map = ArrayMap<String, Any>()
        // The request body carries queryType 2 and nothing else.
        map["queryType"] = 2
        RequestHelper.doBaseRequest(this,
            0,
            map,
            null,
            Urls.CONFIG_DETAIL_INFO,
            object : RequestHelper.OnDataBack<TaskRuleBean> {
                override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        // The returned slogan is stored application-wide under customServiceTime
                        // for other screens to read.
                        BaseApplication.getInstance().customServiceTime = it.slogan
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            })
    }

    /**
     * 底部切换 Tab
     */
    fun change(v: View?) {
        // Each tab first sends its analytics event and then shows the fragment at the matching
        // index; a null view or any other id does nothing.
        v?.let {
            when (v.id) {
                R.id.radioHome -> {
                    eventTabHome()
                    showCurrentFragment(0)
                }
                R.id.radioRead -> {
                    eventTabFind()
                    showCurrentFragment(1)
                }
                R.id.radioGrowup -> {
                    eventTabGrowUp()
                    showCurrentFragment(2)
                }
                R.id.radioMember -> {
                    eventTabMine()
                    showCurrentFragment(3)
                }
            }
        }
    }

    /**
     * Intentionally empty; incoming push messages are not handled on this screen.
     */
    override fun onReceive(message: IMMessage?, extension: PushMessageExtension?) {

    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy so Unicorn no longer holds this activity
        // once it is torn down.
        Unicorn.removePushMessageListener(this)
        super.onDestroy()
    }

    /**
     * 查询当前找书是否有新数据
     */
    private fun getFindTabMsg() {
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.DISCOVERY_TALK_MSG,
            object : RequestHelper.OnDataBack<Boolean> {
                // Only a true result sets the flag and shows the badge; false or null leaves an
                // existing flag and badge as they are.
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        if (it) {
                            findTabHasMsg = true
                            showTabNewMsg()
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            })
    }

    /**
     * 获取消息以及消息入口信息
     */
    fun getAllNotification() {
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.ALL_NOTIFICATION,
            object : RequestHelper.OnDataBack<MessageHomeBean> {
                // All four fragments get the same flag: true if any message entry has msgNum above
                // 0, e.g. counts [0, 3] give true and [0, 0] give false; the me tab also gets
                // whether draftsNums is above 0.
                override fun onData(pData: MessageHomeBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.apply {
                        (fragments[0] as HomeV3Fragment).showNotificationPoint(msgVoList.any { it.msgNum > 0 })
                        (fragments[1] as FindFragment).showNotificationPoint(msgVoList.any { it.msgNum > 0 })
                        (fragments[2] as CourseV3Fragment).showNotificationPoint(msgVoList.any { it.msgNum > 0 })
                        (fragments[3] as MeV2Fragment).showNotificationPoint(msgVoList.any { it.msgNum > 0 }, draftsNums > 0)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            })
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo(isRestart: Boolean) {
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.GET_USER_INFO,
            object : RequestHelper.OnDataBack<UserBean> {
                // The user is stored before the tabs refresh, so fragments reading it during
                // refresh see the new value.
                override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        BaseApplication.getInstance().setUser(it)
                        if (!isRestart) {
                            refreshTabs()
                        }else {
                            refreshRestartTabs()
                        }
                        // Replacing the launching intent drops the customer-service notification
                        // extra, so later reads of intent no longer find it; the lazy INDEX and
                        // REFRESH_SESSION values are already cached and unaffected.
                        if (intent.hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")) {
                            intent = Intent()
                        }
                    }
                }

                // A failure always uses the full refreshTabs, even when called from onRestart.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    refreshTabs()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            })
    }

    /**
     * 查询是否显示新用户活动
     */
    private fun showNewUserActive() {
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.SHOW_NEW_USER_ACTIVE,
            object : RequestHelper.OnDataBack<Boolean> {
                // A null result is treated as false, so both fragments hide the activity entry.
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    (fragments[0] as HomeV3Fragment).showNewUserActive(pData?:false)
                    (fragments[3] as MeV2Fragment).showNewUserActive(pData?:false)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            })
    }

    /**
     * Tabs are switched with callOnClick so the radio's own click handler runs, instead of showing
     * a fragment directly; positions outside 0..3 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeTabSelect(eventBusNotice: EventBusNotice.HomeTabSelect) {
        when (eventBusNotice.position) {
            0 -> radioHome.callOnClick()
            1 -> radioRead.callOnClick()
            2 -> radioGrowup.callOnClick()
            3 -> radioMember.callOnClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowNewUserActive(eventBusNotice: EventBusNotice.ShowNewUserActive) {
        // Reruns the same request used on create, so the home and me tabs update from the server's
        // answer.
        showNewUserActive()
    }

    /**
     * Resets every tab to its logged-out state: the new-user entries and all notification points
     * are cleared, and the find and course tabs reload content that needs no login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideNewUserActive(eventBusNotice: EventBusNotice.HideNewUserActive) {
        (fragments[0] as HomeV3Fragment).showNewUserActive(false)
        (fragments[3] as MeV2Fragment).showNewUserActive(false)
        (fragments[0] as HomeV3Fragment).showNotificationPoint(false)
        (fragments[1] as FindFragment).showNotificationPoint(false)
        (fragments[2] as CourseV3Fragment).showNotificationPoint(false)
        (fragments[3] as MeV2Fragment).showNotificationPoint(false, false)
        (fragments[1] as FindFragment).getLogoutTalkList()
        (fragments[2] as CourseV3Fragment).refresh()
        (fragments[3] as MeV2Fragment).hideOrderMsgCount()
        (fragments[3] as MeV2Fragment).showCerealInfo(false)
        (fragments[3] as MeV2Fragment).hide26800()
        (fragments[3] as MeV2Fragment).hideUpgradeIcon()
        (fragments[3] as MeV2Fragment).logoutUI()
        // Clears the find-tab flag too, so a NEW animation still running does not bring back the
        // red point after logout.
        hideTabNewMsg()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes every result to UpdateApp so it can act on its own request codes after super has
        // handled the rest.
        updateApp.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        //非播放音频,直接删除播放器
        if(!MusicService.getInstance().isPlaying()){
            callDeletePlayer()
        }
        super.onBackPressed()
    }

    override fun registerEventbus(): Boolean {
        // Returning true subscribes this activity to EventBus, which is what makes the @Subscribe
        // handlers above receive events.
        return true
    }
    override fun getLayoutId(): Int = R.layout.main_activity
}
