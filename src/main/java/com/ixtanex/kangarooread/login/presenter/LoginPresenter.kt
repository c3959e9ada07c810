/*
 * Runs the login screen's two entry points, and both first require the view's consent checkbox to
 * be checked. WeChat login checks that the app is installed, gets platform info through
 * UMShareAPI, turns the returned map into a WXAuthBean, and asks the model for a status code. That
 * code either opens phone-number entry or calls loginByWechat. A successful login stores the user
 * on BaseApplication, starts updateUserInfo, registers push tag and alias, saves web-view callback
 * params and posts EventBus notices. Each network and auth callback after onStart checks
 * isViewAttached before touching the view.
 */
package com.ixtanex.kangarooread.login.presenter

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_mvp.base_presenter.BasePresenter
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.login.entity.WXAuthBean
import com.ixtanex.kangarooread.login.model.LoginModel
import com.ixtanex.kangarooread.login.view.ILoginView
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.utils.ContextUtil
import org.greenrobot.eventbus.EventBus

class LoginPresenter : BasePresenter<ILoginView>() {

    /**
     * Created lazily on first use and then shared by every request this presenter makes.
     */
    private val mModel: LoginModel by lazy { LoginModel() }

    /**
     * Opens phone-number entry only when the consent checkbox is checked; otherwise shows the
     * privacy-policy toast and does nothing else.
     */
    fun phoneLogin() {
        if (view.isCheckBoxChecked()) {
            IntentHelper.showInputPhoneNumActivity(view.activity as Context)
        } else {
            view.showToast("请先阅读并同意隐私政策后再进行登录")
        }
    }

    /**
     * Same consent gate as phoneLogin, followed by a WeChat install check and then third-party
     * authorization.
     */
    fun wechatLogin() {
        if (view.isCheckBoxChecked()) {
            val isInstall: Boolean = UMShareAPI.get(ContextUtil.getContext())
                    .isInstall(view.activity, SHARE_MEDIA.WEIXIN)
            if (isInstall) {
                UMShareAPI.get(ContextUtil.getContext()).getPlatformInfo(view.activity,
                        SHARE_MEDIA.WEIXIN,
                        object : UMAuthListener {
                            // Loading starts when authorization begins; onComplete, onError and
                            // onCancel each hide it again.
                            override fun onStart(platform: SHARE_MEDIA) {
                                view.showLoading()
                            }

                            override fun onComplete(share_media: SHARE_MEDIA?, action: Int, map: Map<String, String>?) {
                                // The activity may be gone by the time authorization returns, so
                                // every later callback stops here when the view is detached.
                                if(!isViewAttached)
                                    return
                                view.hideLoading()
                                // With a null map the loading indicator is already hidden and
                                // login simply ends with no message.
                                if (map == null) {
                                    return
                                }
                                // The map is copied into a fastjson JSONObject, serialized and
                                // parsed back, so WXAuthBean fields are filled by matching JSON
                                // key names.
                                val wxAuthBean = JSON.parseObject(
                                        JSONObject(map.toMap()).toJSONString(),
                                        WXAuthBean::class.java)
                                // Only WEIXIN results continue; any other platform value falls
                                // into the empty branch.
                                when (share_media) {
                                    SHARE_MEDIA.WEIXIN -> {
                                        // Loading is shown again for the server check, and both
                                        // onData and onFail hide it.
                                        view.showLoading()
                                        mModel.checkUserWechat(wxAuthBean.unionid, wxAuthBean.openid, object : RequestHelper.OnDataBack<Int> {
                                            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                                                if(!isViewAttached)
                                                    return
                                                view.hideLoading()
                                                // Codes 1 and 2 open phone-number entry with that
                                                // same number and the auth bean, and 3 logs in
                                                // directly. Null or any other code only hides
                                                // loading.
                                                when (pData) {
                                                    1 -> {
                                                        IntentHelper.showInputPhoneNumActivity(
                                                                ContextUtil.getContext(), 1, wxAuthBean)
                                                    }
                                                    2 -> {
                                                        IntentHelper.showInputPhoneNumActivity(
                                                                ContextUtil.getContext(), 2,
                                                                wxAuthBean)
                                                    }
                                                    3 -> {
                                                        loginByWechat(wxAuthBean)
                                                    }
                                                }
                                            }

                                            override fun onFail(resultStatus: ResultStatusBean?) {
                                                if(!isViewAttached)
                                                    return
                                                view.hideLoading()
                                                // A failure with a null status bean hides loading
                                                // and shows no toast.
                                                if (resultStatus != null) {
                                                    view.showToast(resultStatus.message)
                                                }
                                            }
                                        })
                                    }
                                    else -> {
                                    }
                                }
                            }

                            // Authorization errors only hide loading; the throwable and code are
                            // not shown to the user.
                            override fun onError(platform: SHARE_MEDIA, i: Int, throwable: Throwable) {
                                if(!isViewAttached)
                                    return
                                view.hideLoading()
                            }

                            // Cancelling behaves like an error, hiding loading without any
                            // message.
                            override fun onCancel(platform: SHARE_MEDIA, i: Int) {
                                if(!isViewAttached)
                                    return
                                view.hideLoading()
                            }
                        })
            } else {
                // Shown through AppUtil rather than the view, and authorization is never started.
                AppUtil.showShort("请先安装微信")
            }
        } else {
            view.showToast("请先阅读并同意隐私政策后再进行登录")
        }
    }

    /**
     * Sends the WeChat identifiers, token and profile fields to the server. The gender comes from
     * getGender() rather than a raw field.
     */
    private fun loginByWechat(wxAuthBean: WXAuthBean) {
        if(!isViewAttached)
            return
        view.showLoading()
        mModel.loginByWechat(wxAuthBean.unionid, wxAuthBean.openid, wxAuthBean.accessToken
                , wxAuthBean.iconurl, wxAuthBean.city, wxAuthBean.country, wxAuthBean.getGender(),
                wxAuthBean.province, wxAuthBean.name,
                object : RequestHelper.OnDataBack<UserBean> {
                    override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                        if(!isViewAttached)
                            return
                        view.hideLoading()
                        // A success with null user data hides loading and does nothing else, so no
                        // notices are posted.
                        if (pData != null) {
                            // The user is stored first; the web-view callback below serializes
                            // this stored instance, not pData.
                            BaseApplication.getInstance().user = pData
                            BaseApplication.getInstance().updateOptions()
                            updateUserInfo()
                            // The push tag is "an_test" when the HOST preference is 1. Otherwise,
                            // including the default 0, it is "an_pro". Tag and alias both use
                            // sequence 1.
                            JPushInterface.setTags(view.activity as Context, 1, setOf(if (SpUtils.getInt(BaseApplication.getInstance() as Context, "HOST", 0) == 1) "an_test" else "an_pro"))
                            // The push alias is the user's id converted to a string.
                            JPushInterface.setAlias(view.activity as Context, 1, pData.id.toString())
                            WebViewCallBackManager.getInstance().saveCallbackParams("appLogin", JSON.toJSONString(BaseApplication.getInstance().user))
                            // Three notices are posted in this order — ShowNewUserActive,
                            // CloseLoginActivity, LoginSuccess — before the success toast.
                            EventBus.getDefault().post(EventBusNotice.ShowNewUserActive(""))
                            EventBus.getDefault().post(EventBusNotice.CloseLoginActivity(""))
                            EventBus.getDefault().post(EventBusNotice.LoginSuccess(""))
                            view.showToast("登录成功")
                        }
                    }

                    // Mirrors the check-user failure path: hide loading, then toast only if a
                    // status bean exists.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if(!isViewAttached)
                            return
                        view.hideLoading()
                        if (resultStatus != null) {
                            view.showToast(resultStatus.message)
                        }
                    }
                })
    }

    /**
     * Fire-and-forget refresh that is skipped when the view is detached. Both callbacks are empty,
     * so its result and any failure are ignored.
     */
    private fun updateUserInfo() {
        if(!isViewAttached)
            return
        mModel.updateUserInfo(object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
            }
        })
    }
}
