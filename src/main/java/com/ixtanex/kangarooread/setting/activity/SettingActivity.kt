/*
 * Drives the account settings screen for a logged-in user. Each onResume rereads the stored user
 * from BaseApplication, the notification and push state and the external data size, and fires a
 * version request whose reply decides whether the update entry shows. onCreate routes the
 * clickable views to this activity's onClick, which dispatches by view id to navigation, cache
 * clearing, push toggling, WeChat binding or account removal. Account removal runs as a
 * confirmation dialog, then a cancel request, then logout, which clears the stored user,
 * broadcasts events and finishes. The push toggle and an EventBus refresh event both re-run
 * onResume to redraw the labels.
 */
package com.ixtanex.kangarooread.setting.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NotificationUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.order.entity.UpdateBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.UpdateApp
import com.ixtanex.kangarooread.utils.data_base.DataBaseUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.login.MyUMAuthListener
import com.qiyukf.unicorn.api.Unicorn
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.yanzhenjie.permission.PermissionListener

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : CommonActivity(), PermissionListener {

    /**
     * Latest server version info. It starts as an empty default, so tapping tv_update before any
     * reply hands UpdateApp that default. Each successful version reply replaces it.
     */
    private var updateBean: UpdateBean = UpdateBean()

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first display, so returning from system notification
        // settings or the WeChat screens shows current values. The user reads below use !!, so
        // they rely on getUser_2 returning non-null whenever isLogin is true.
        if (BaseApplication.getInstance().isLogin()) {
            getAppVersion()
            tv_app_version.text = "当前版本 V${AppUtils.getAppVersionName()}"
            tv_phone.text =
                BaseApplication.getInstance().getUser_2()!!.accountVo.contactPhone
            // The label and its color come from the same check: enabled gives the dark gray label,
            // and disabled gives the blue prompt that invites a tap.
            tv_notification_satus.text =
                if (NotificationUtils.areNotificationsEnabled()) "已打开" else "去打开"
            tv_notification_satus.setTextColor(
                if (NotificationUtils.areNotificationsEnabled()) Color.parseColor("#333333") else Color.parseColor(
                    "#3665D1"
                )
            )
            // Size of the app's whole external data directory (parent of the cache dir)
            tv_cache_size.text =
                FileUtils.getSize(externalCacheDir?.parentFile)
            tv_wechat_name.text =
                BaseApplication.getInstance().getUser_2()!!.accountVo.wechatNickname

            // followPublic equal to 1 counts as following the WeChat public account. Any other
            // value, including 0, shows the blue prompt.
            tv_wechat_notification.text =
                if (BaseApplication.getInstance()
                        .getUser_2()!!.accountVo.followPublic == 1
                ) "已打开" else "去打开"
            tv_wechat_notification.setTextColor(
                if (BaseApplication.getInstance().getUser_2()!!.accountVo.followPublic
                    == 1
                ) Color.parseColor("#333333") else Color.parseColor(
                    "#3665D1"
                )
            )
            // This check is the reverse of the ones above: a stopped JPush service shows the
            // prompt, and a running one shows the enabled label.
            tv_jiguang_satus.text =
                if (JPushInterface.isPushStopped(applicationContext)) "去打开" else "已打开"

        } else {
            // The settings screen is not finished here, so backing out of login returns to it and
            // onResume runs again.
            IntentHelper.showLoginActivity(applicationContext)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every listener is this activity, so all taps arrive in onClick and are told apart by
        // view id. A view not registered here never reaches its branch there.
        rl_protocol.setOnClickListener(this)
        rl_clear_cache.setOnClickListener(this)
        tv_logout_btn.setOnClickListener(this)
        tv_notification_satus.setOnClickListener(this)
        rl_jiguang.setOnClickListener(this)
        tv_update.setOnClickListener(this)
        tv_wechat_notification.setOnClickListener(this)
        tv_wechat_name.setOnClickListener(this)
        tv_forget_password.setOnClickListener(this)
        tv_remove_account_btn.setOnClickListener(this)
    }

    /**
     * Asks the server for the latest Android version. A null payload leaves updateBean and the
     * button untouched, and a failure only shows the server's message.
     */
    private fun getAppVersion() {
        RequestHelper.doBaseRequest(
            this,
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
                        updateBean = pData
                        // Compares by numeric version code, not name: server 12 against installed
                        // 11 shows the button, and 11 against 11 hides it.
                        tv_update.visibility =
                            if (pData.versionCode > AppUtils.getAppVersionCode()) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }


    /**
     * Lazy, so the helper is created only when clear-cache or onDestroy first touches it.
     * onDestroy's release call therefore creates it if it was never used.
     */
    private val dataBaseUtils: DataBaseUtils by lazy { DataBaseUtils() }
    private val updateApp: UpdateApp by lazy { UpdateApp() }

    override fun getActionBarTitle(): String {
        return "设置"
    }


    /**
     * Asks the server to delete the account. Any successful reply, whatever its Boolean payload,
     * leads straight to logout. On failure the user stays logged in and the server message is
     * shown.
     */
    private fun cancelUserInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.CANCEL_USER_INFO,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(
                    pData: Boolean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    logout()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    /**
     * Confirmation before account removal. Only the OK button calls cancelUserInfo, and cancel
     * just closes the dialog.
     */
    private fun showDialog() {
        val content = DialogContent()
        content.title = "是否确认注销？"
        content.content = "注销后您的个人信息、订单、服务将全部删除。"
        content.showCancelBtn = true
        val commonDialogFragment =
            CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    cancelUserInfo()
                }

                override fun onClickCancel() {

                }
            })
        commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }


    /**
     * Local sign-out: clears the stored user first, then notifies subscribers through two events,
     * signs out of Unicorn, removes the JPush alias and closes this screen. The logout button uses
     * it, and so does the step after account deletion.
     */
    private fun logout() {
        BaseApplication.getInstance().setUser(null)
        EventBus.getDefault().post(
            EventBusNotice.HideNewUserActive("")
        )
        EventBus.getDefault().post(
            EventBusNotice.LogoutSuccess("")
        )
        Unicorn.logout()
        JPushInterface.deleteAlias(applicationContext, 1)
        finish()
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        // A null view is ignored.
        v?.let {
            when (it.id) {
                R.id.tv_logout_btn -> {
                    logout()
                }
                R.id.rl_protocol -> {
                    IntentHelper.showWebViewActivity(
                        applicationContext,
                        "https://cdn.app-host.example/resource/appPrivacyPolicy/index.html",
                        "隐私声明"
                    )
                }
                // Empties both the external cache directory and the external files directory, and
                // asks DataBaseUtils to drop drafts and local audio with empty callbacks. It then
                // remeasures the same parent directory shown in onResume.
                R.id.rl_clear_cache -> {
                    FileUtils.deleteAllInDir(externalCacheDir)
                    FileUtils.deleteAllInDir(getExternalFilesDir(null))
                    dataBaseUtils.removeAllDraftsAndLocalAudios({
                    },
                        {

                        })
                    tv_cache_size.text =
                        FileUtils.getSize(externalCacheDir?.parentFile)
                }
                // Prefills the password screen with the stored contact phone, again relying on a
                // non-null stored user.
                R.id.tv_forget_password -> {
                    IntentHelper.showSetPasswordActivity(
                        applicationContext,
                        BaseApplication.getInstance().getUser_2()!!.accountVo.contactPhone, 4
                    )
                }
                R.id.tv_wechat_notification -> {
                    IntentHelper.showWebViewActivity(
                        applicationContext,
                        "https://cdn.app-host.example/mp-assets/how_to_follow_wechat_public.png",
                        "如何关注微信公众号"
                    )
                }
                // Toggles JPush between stopped and resumed, then calls onResume to redraw the
                // push label. That call also repeats the version request and the other label
                // reads.
                R.id.rl_jiguang -> {
                    if (JPushInterface.isPushStopped(applicationContext)) {
                        JPushInterface.resumePush(applicationContext)
                        AppUtil.showShort("定向推送已打开")
                    } else {
                        JPushInterface.stopPush(applicationContext)
                        AppUtil.showShort("定向推送已关闭")
                    }
                    onResume()

                }
                // Passes whatever updateBean holds at the moment of the tap.
                R.id.tv_update -> {
                    updateApp.showUpdateDialog(
                        this,
                        updateBean
                    )
                }
                R.id.tv_notification_satus -> {
                    AppUtil.gotoSet(applicationContext)
                }
                // An empty unionId means no WeChat account is bound. In that case it authorizes
                // through UMShare if the WeChat app is installed, and otherwise asks the user to
                // install it. A bound account opens the WeChat settings screen instead, where it
                // can be unbound.
                R.id.tv_wechat_name -> {
                    if (BaseApplication.getInstance().getUser_2()!!.accountVo.unionId.isEmpty()) {
                        if (UMShareAPI.get(applicationContext).isInstall(this, SHARE_MEDIA.WEIXIN)
                        ) {
                            UMShareAPI.get(applicationContext).getPlatformInfo(
                                this, SHARE_MEDIA.WEIXIN,
                                MyUMAuthListener(
                                    this,
                                    false
                                )
                            )
                        } else {
                            AppUtil.showShort("请先安装微信")
                        }
                    } else {
                        IntentHelper.showWechatSettingActivity(applicationContext)
                    }

                }
                R.id.tv_remove_account_btn -> {
                    showDialog()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dataBaseUtils.release()
    }


    /**
     * Delivered on the main thread because it calls onResume, which writes to views. Any poster of
     * RefreshSettingActivity gets a full redraw of this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSettingActivity(
        params: EventBusNotice.RefreshSettingActivity
    ) {
        onResume()
    }

    /**
     * Forwards every activity result to UpdateApp without checking the request code here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        updateApp.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Comes from PermissionListener. Only request code 10007 leads on to system settings, and
     * grants under any other code do nothing here.
     */
    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        if (requestCode == 10007) {
            AppUtil.gotoSet(applicationContext)
        }
    }

    /**
     * Any denial, whatever its request code, only shows a toast.
     */
    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        AppUtil.showShort("权限授予失败")
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }
}
