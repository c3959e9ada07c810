/*
 * Main tabbed screen that hosts three fragments and feeds them user data from the server. onCreate
 * sets up the SDKs, can refresh the session, and asks for the app version and config. It then runs
 * initData, and onRestart runs initData again with isOnRestart set to true. When the user is
 * logged in, getUserInfo stores the user and starts four follow-up requests. Each result is passed
 * to every fragment that is a BaseMainFragment. When logged out, those fragments get null or false
 * at once. Tab clicks go through change(), which sends the member tab to login when no one is
 * logged in.
 */
package com.ixtanex.kangarooread

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View

import androidx.fragment.app.Fragment

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimplePlayerTabActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseMainFragment
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.message.entity.MessageHomeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.order.entity.UpdateBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.tab_find.fragment.FindV3Fragment
import com.ixtanex.kangarooread.tab_mine.fragment.MineV3Fragment
import com.ixtanex.kangarooread.tab_vip.fragment.VipFragment
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.eventTabFind
import com.ixtanex.kangarooread.utils.eventTabGrowUp
import com.ixtanex.kangarooread.utils.eventTabHome
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.UpdateApp
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ConfigBabyInfoPopup
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure

import kotlinx.android.synthetic.main.activity_main_v3.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：主页，包含发现、会员、我的三个标签页
 */

class MainV3Activity : SimplePlayerTabActivity(){


    /**
     * The tab index to show first, read once from the launching intent and returned by
     * setShowIndex. It defaults to 0, which is FindV3Fragment in setFragments.
     */
    private val firstIndex: Int by lazy {
        intent.getIntExtra("INDEX", 0)
    }

    /**
     * Defaults to true, so onCreate refreshes the session unless the launcher passes false.
     */
    private val refreshSession: Boolean by lazy {
        intent.getBooleanExtra("REFRESH_SESSION", true)
    }

    /**
     * Only the button at position index ends up selected. The array order (home, member, mine)
     * must match the fragment order in setFragments.
     */
    override fun onNavigationClick(index: Int) {
        with(arrayOf(radioHome, radioMember, radioMine)) {
            forEachIndexed { i, view ->
                view.isSelected = i == index
            }
        }
    }

    /**
     * This order sets the indices used by showCurrentFragment, change and selectTabs: 0 is find, 1
     * is vip, 2 is mine. selectTabs does nothing unless FindV3Fragment stays at index 0.
     */
    override fun setFragments(): MutableList<Fragment> {
        return mutableListOf<Fragment>(
            FindV3Fragment.newInstance(),
            VipFragment.newInstance(),
            MineV3Fragment.newInstance())
    }

    override fun setContainerId(): Int {
        return content.id
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_v3
    }

    override fun setShowIndex(): Int {
        return firstIndex
    }

    /**
     * The player is placed in the same container that holds the fragments.
     */
    override fun setPlayerParentView() = content

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result also goes to the same lazy UpdateApp instance that showed the update
        // dialog, after the base class has handled it.
        updateApp.onActivityResult(this, requestCode, resultCode, data)

    }

    /**
     * A latch so the baby-info popup opens at most once per activity instance, even though
     * getBabyInfo runs again on each restart.
     */
    private var showConfigBabyInfoDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SDK setup runs before the session refresh and before any request.
        doInit()
        if (refreshSession) {
            BaseApplication.getInstance().setSession()
        }
        getAppVersion()
        getConfigDetailInfo()
        // false marks the first load; onRestart passes true so fragments can tell the two apart.
        initData(false)
        // The bar's height is 0 until it has been laid out, so it is read in a posted task.
        // mActivityBottomBarHeight stays 0 if the view is missing.
        bottom?.post {
            mActivityBottomBarHeight = bottom?.height ?: 0
            Logs.e("debug", "bottom height:" + bottom.height)
            Logs.e("debug", "60dp height:" + ConvertUtils.dp2px(60F))
        }
    }

    /**
     * Public, so other code can read the measured bar height. It is 0 until the posted task in
     * onCreate has run.
     */
    var mActivityBottomBarHeight: Int = 0


    // 没有在播放的音频时移除播放器
    override fun onBackPressed() {
        // The player is removed only when no audio is playing; playing audio keeps it, and back
        // proceeds either way.
        if (!MusicService.getInstance().isPlaying) {
            callDeletePlayer()
        }
        super.onBackPressed()
    }


    /**
     * Lazy so that getAppVersion and onActivityResult share one instance.
     */
    private val updateApp: UpdateApp by lazy {
        UpdateApp()
    }


    /**
     * Sets up analytics, customer-service, push and crash-report SDKs. Push is set up with debug
     * mode and location turned off.
     */
    private fun doInit() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY")
        Unicorn.initSdk()
        JPushInterface.setDebugMode(false)
        JPushInterface.setLbsEnable(this, false)
        JPushInterface.init(this)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
    }

    private fun options(): YSFOptions? {
        val options = YSFOptions()
        options.isPullMessageFromServer = true
        options.statusBarNotificationConfig = StatusBarNotificationConfig()
        val uiCustomization = UICustomization()
        uiCustomization.rightAvatar = if (BaseApplication.getInstance().isLogin()) BaseApplication.getInstance()
            .user.accountVo.avatar else ""
        options.uiCustomization = uiCustomization
        return options
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads user data each time the activity comes back from the stopped state.
        initData(true)
    }

    /**
     * When logged out, all five fragment callbacks get null (or false for the new-user flag) right
     * away, so each BaseMainFragment can show its logged-out state without a request.
     */
    private fun initData(isOnRestart: Boolean) {
        if (BaseApplication.getInstance().isLogin()) {
            getUserInfo(isOnRestart)
        } else {
            fragments.forEach {
                if (it is BaseMainFragment) {
                    it.onGetUserInfoSuccess(null, isOnRestart)
                    it.onGetNewUserActivitySuccess(false)
                    it.onGetAllNotificationSuccess(null)
                    it.onGetBabyInfoSuccess(null)
                    it.onGetUserUpdateInfo(null)
                }
            }
        }
    }

    /**
     * The update dialog opens only when the response carries data. On failure, the server message
     * is shown as a toast, and nothing happens if the status is null.
     */
    private fun getAppVersion() {
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.APP_AN_VERSION,
            object : RequestHelper.OnDataBack<UpdateBean> {
                override fun onData(
                    pData: UpdateBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        updateApp.showUpdateDialog(this@MainV3Activity, it)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    private fun getConfigDetailInfo() {
        val map = ArrayMap<String, Any>()
        // The request sends queryType 2 as its only parameter.
        map["queryType"] = 2
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.CONFIG_DETAIL_INFO,
            object : RequestHelper.OnDataBack<TaskRuleBean> {
                override fun onData(
                    pData: TaskRuleBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        // The response's slogan is stored application-wide as customServiceTime;
                        // null data leaves the old value in place.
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
     * The four follow-up requests start only after user info arrives, so a failure here skips all
     * of them. A null pData on success does nothing, and fragments are not notified.
     */
    private fun getUserInfo(isOnRestart: Boolean) {
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.GET_USER_INFO,
            object : RequestHelper.OnDataBack<UserBean> {
                override fun onData(pData: UserBean?,
                                    hasMore: Boolean?,
                                    dataCount: String?) {
                    pData?.let { data ->
                        BaseApplication.getInstance().user = data
                        showNewUserActive()
                        getAllNotification()
                        getBabyInfo()
                        getUserUpdateInfo()
                        fragments.forEach {
                            if (it is BaseMainFragment) {
                                it.onGetUserInfoSuccess(data, isOnRestart)
                            }
                        }
                        // Replaces the intent with an empty one, so later reads of the intent no
                        // longer see this notification extra.
                        if (intent.hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")) {
                            setIntent(Intent())
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // On failure, fragments still get a user-info callback with the user already
                    // held by the application, plus the restart flag.
                    fragments.forEach {
                        if (it is BaseMainFragment) {
                            it.onGetUserInfoSuccess(
                                BaseApplication.getInstance().user,
                                isOnRestart
                            )
                        }
                    }
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    private fun getBabyInfo() {
        RequestHelper.doBaseRequest(this, 0,
            null, null, Urls.GET_BABY_INFO,
            object : RequestHelper.OnDataBack<BabyInfoBean> {
                override fun onData(
                    pData: BabyInfoBean?,
                    hasMore: Boolean?, dataCount: String?
                ) {
                    // Fragments are notified before the popup check, even when pData is null.
                    fragments.forEach {
                        if (it is BaseMainFragment) {
                            it.onGetBabyInfoSuccess(pData)
                        }
                    }
                    // Opens the popup when there is no baby info or the name is empty. Example:
                    // the first load returns name "", so the popup shows and the latch turns
                    // false; a restart returning "" again shows nothing.
                    if (pData == null || pData.name.isEmpty()) {
                        if (showConfigBabyInfoDialog) {
                            showConfigBabyInfoDialog = false
                            ConfigBabyInfoPopup(this@MainV3Activity).showPopupWindow()
                        }
                    }
                }

                // On failure fragments get null, the same as the logged-out path, but the popup is
                // not shown.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    fragments.forEach {
                        if (it is BaseMainFragment) {
                            it.onGetBabyInfoSuccess(null)
                        }
                    }
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * pData is passed on as received, so fragments may get null here, whereas the logged-out path
     * passes false.
     */
    private fun showNewUserActive() {
        RequestHelper.doBaseRequest(this, 0,
            null, null, Urls.SHOW_NEW_USER_ACTIVE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(
                    pData: Boolean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    fragments.forEach {
                        if (it is BaseMainFragment) {
                            it.onGetNewUserActivitySuccess(pData)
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
     * Public, so other code can refresh notifications. Only non-null data reaches the fragments; a
     * failure or null leaves their last state as it was.
     */
    fun getAllNotification() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.ALL_NOTIFICATION,
            object : RequestHelper.OnDataBack<MessageHomeBean> {
                override fun onData(
                    pData: MessageHomeBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        fragments.forEach {fragment ->
                            if (fragment is BaseMainFragment) {
                                fragment.onGetAllNotificationSuccess(pData)
                            }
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
     * Follows the same pattern as getAllNotification: fragments are updated only on non-null data,
     * and a failure shows a toast.
     */
    private fun getUserUpdateInfo() {
        RequestHelper.doBaseRequest(this, 0, null, null,
            Urls.GET_USER_UPDATE_INFO,
            object : RequestHelper.OnDataBack<UpgradeInfoBean> {
                override fun onData(
                    pData: UpgradeInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        fragments.forEach { fragment ->
                            if (fragment is BaseMainFragment) {
                                fragment.onGetUserUpdateInfo(pData)
                            }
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
     * A null view is ignored, as are ids other than the three tab buttons.
     */
    fun change(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.radioHome -> {
                    eventTabHome()
                    showCurrentFragment(0)
                }
                R.id.radioMember -> {
                    eventTabFind()
                    // When logged out, the login screen opens instead and the visible tab stays as
                    // it was.
                    if (!BaseApplication.getInstance().isLogin()) {
                        IntentHelper.showLoginActivity(applicationContext)
                    } else {
                        showCurrentFragment(1)
                    }
                }
                R.id.radioMine -> {
                    eventTabGrowUp()
                    // The mine tab is shown first; then, for a logged-in user whose
                    // defaultManagePage is set, a web view opens on top of it.
                    showCurrentFragment(2)
                    if (BaseApplication.getInstance().isLogin()
                        && BaseApplication.getInstance().user.defaultManagePage) {
                        IntentHelper.showWebViewActivity(applicationContext, Constants.CRM)
                    }
                }
            }
        }
    }

    /**
     * Switches to the first tab and moves it to its book page (0) or course page (1). Any other
     * index only switches the tab. Nothing happens if the list is empty or the first fragment is
     * not a FindV3Fragment.
     */
    fun selectTabs(index: Int) {
        if (fragments.size > 0 && fragments[0] is FindV3Fragment) {
            showCurrentFragment(0)
            when (index) {
                0 -> (fragments[0] as FindV3Fragment).jumpToBookFragment()
                1 -> (fragments[0] as FindV3Fragment).jumpToCourseFragment()
            }
        }
    }

    /**
     * Delivered because registerEventbus returns true. It runs on the main thread, since it
     * switches fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onServicePaySuccess(params: EventBusNotice.ServicePaySuccess) { // 服务支付成功，切到第二个标签并弹出领取弹框
        showCurrentFragment(1)
        // Posted after the tab switch, with an empty string as its argument.
        EventBus.getDefault().post(EventBusNotice.ShowReceiveBagDialog(""))
    }
}
