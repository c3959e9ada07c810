/*
 * Drives the password step of phone login. afterTextChanged restyles the screen as the field
 * empties or fills, and phoneLogin sends the hashed password and phone number through
 * InputPasswordModel. When a user comes back, it stores the user, starts a background refresh,
 * registers push tags and an alias, queues the webview appLogin payload, and posts events that
 * close login and announce success. Callbacks re-check isViewAttached because they may arrive
 * after the view detaches.
 */
package com.ixtanex.kangarooread.login.presenter

import android.text.Editable

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSON
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_mvp.base_presenter.BasePresenter
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.login.model.InputPasswordModel
import com.ixtanex.kangarooread.login.view.IInputPasswordView
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager

import org.greenrobot.eventbus.EventBus

class InputPasswordPresenter : BasePresenter<IInputPasswordView>() {

    private val mModel: InputPasswordModel by lazy {
        InputPasswordModel()
    }

    fun afterTextChanged(s: Editable?) {
        if (!isViewAttached) return

        // A null or zero-length field counts as empty: the hint and clear icon are hidden and the
        // button gets the faded background.
        if (s == null || s.isEmpty()) {
            // 各种置灰
            view.showHint(false)
            view.showClearPassword(false)
            view.setBtnBackgroundRes(R.drawable.bg_66ffbd34_22dp)
        } else {
            // 正常显示
            view.showHint(true)
            view.showClearPassword(true)
            view.setBtnBackgroundRes(R.drawable.bg_ffbd34_22dp)
        }
    }

    /**
     * 手机登录
     */
    fun phoneLogin() {
        if (!isViewAttached) return

        view.showLoading()

        // MD5 加密
        var passwordMD5 = view.getPassword()
        // The raw password is replaced by the result of AppUtil.md5Decode, so the model only ever
        // receives this value.
        passwordMD5 = AppUtil.md5Decode(passwordMD5)
        // 请求登录接口请求用户信息
        mModel.phoneLogin(passwordMD5, view.getPhoneNum(), object : RequestHelper.OnDataBack<UserBean> {
            override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                if (isViewAttached) {
                    view.hideLoading()

                    // A null user is not treated as a failure: loading is dismissed, but no toast
                    // or events follow.
                    if (pData != null) {
                        // 1、保存用户信息
                        BaseApplication.getInstance().user = pData
                        BaseApplication.getInstance().updateOptions()
                        // 2、获取最新的用户信息
                        updateUserInfo()
                        // 3、要更新 jpush
                        val tagSet = mutableSetOf<String>()
                        val host = SpUtils.getInt(BaseApplication.getInstance(), "HOST", 0)
                        // A stored HOST of 1 gives the tag an_test; the default 0 or any other
                        // value gives an_pro.
                        tagSet.add(if (host == 1) "an_test" else "an_pro")
                        JPushInterface.setTags(view.activity, 1, tagSet)
                        JPushInterface.setAlias(view.activity, 1, pData.id.toString())
                        // 4、要提示是否弹出新用户活动页
                        EventBus.getDefault().post(EventBusNotice.ShowNewUserActive(""))
                        // 5、webview 接口回调 appLogin
                        WebViewCallBackManager.getInstance().saveCallbackParams("appLogin", JSON.toJSONString(BaseApplication.getInstance().user))
                        // 6、关闭登录界面
                        EventBus.getDefault().post(EventBusNotice.CloseLoginActivity(""))

                        // 7、发送登录成功的通知
                        EventBus.getDefault().post(EventBusNotice.LoginSuccess(""))

                        view.showToast("登录成功")
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (isViewAttached) {
                    view.hideLoading()
                    // A null status hides loading silently; otherwise its message is toasted.
                    resultStatus?.let {
                        view.showToast(it.message)
                    }
                }
            }
        })
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo() {
        if (!isViewAttached) return

        // Both callbacks are empty, so the outcome of this refresh never reaches the screen.
        mModel.updateUserInfo(object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

            }

            override fun onFail(resultStatus: ResultStatusBean?) {

            }
        })
    }
}
