/*
 * Handles the phone-number step in two modes chosen by the view: plain phone login or
 * registration, and binding a phone to a WeChat authorization. Both actions reject numbers that
 * are not exactly 11 characters long, show loading, and ask InputPhoneNumModel for an integer
 * status. A status of 1 or 2 opens the set-password screen with that value as its type. In phone
 * mode only, a status of 3 opens password entry. Failures toast the server message.
 */
package com.ixtanex.kangarooread.login.presenter

import android.text.Editable

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_mvp.base_presenter.BasePresenter
import com.ixtanex.kangarooread.login.model.InputPhoneNumModel
import com.ixtanex.kangarooread.login.view.IInputPhoneNumView
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.IntentHelper

class InputPhoneNumPresenter : BasePresenter<IInputPhoneNumView>() {

    private val mModel: InputPhoneNumModel by lazy {
        InputPhoneNumModel()
    }

    /**
     * 设置界面类型
     */
    fun setActivityType() {
        // The phone login/register check wins. WeChat tips show only when it is false and the bind
        // check is true, and nothing changes when both are false.
        if (view.isPhoneLoginOrRegister()) {
            view.showWechatBindPhoneTips(false)
        } else if (view.isWechatBindPhone()) {
            view.showWechatBindPhoneTips(true)
        }
    }

    fun afterTextChanged(s: Editable?) {
        if (!isViewAttached) return

        // These are the same empty and filled rules as the password screen, applied to the number
        // field.
        if (s == null || s.isEmpty()) {
            // 各种置灰
            view.showHint(false)
            view.showClearPhoneNum(false)
            view.setBtnBackgroundRes(R.drawable.bg_66ffbd34_22dp)
        } else {
            // 正常显示
            view.showHint(true)
            view.showClearPhoneNum(true)
            view.setBtnBackgroundRes(R.drawable.bg_ffbd34_22dp)
        }
    }

    /**
     * 手机注册或登录
     */
    fun phoneLoginOrRegister() {
        // Only the length is checked, so a 10-character entry gets the toast and no request is
        // sent.
        if (view.getPhoneNum().length != 11) {
            view.showToast("请输入正确手机号")
            return
        }

        view.showLoading()

        mModel.checkUser(view.getPhoneNum(), object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                if (isViewAttached) {
                    view.hideLoading()

                    // A null status, or any value other than 1, 2 or 3, only dismisses loading.
                    when (pData) {
                        1 -> {
                            IntentHelper.showSetPasswordActivity(view.activity, view.getPhoneNum(), 1)
                        }
                        2 -> {
                            IntentHelper.showSetPasswordActivity(view.activity, view.getPhoneNum(), 2)
                        }
                        3 -> {
                            // 登录
                            IntentHelper.showInputPasswordActivity(view.activity, view.getPhoneNum())
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (isViewAttached) {
                    view.hideLoading()
                    resultStatus?.let {
                        view.showToast(it.message)
                    }
                }
            }
        })
    }

    /**
     * 微信绑定手机号
     */
    fun wechatBindPhone() {
        // Without an authorization bean the call returns before any toast or loading.
        if (view.getWechatAuthBean() == null) return

        if (view.getPhoneNum().length != 11) {
            view.showToast("请输入正确手机号")
            return
        }

        view.showLoading()

        // A missing unionid or openid is sent as an empty string, and the request still goes out.
        mModel.checkUserWechat(view.getWechatAuthBean()?.unionid ?: "", view.getWechatAuthBean()?.openid
                ?: "", view.getPhoneNum(), object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                if (isViewAttached) {
                    view.hideLoading()

                    // Only 1 and 2 navigate here; the WeChat bean is forwarded with the number and
                    // type.
                    when (pData) {
                        1 -> {
                            IntentHelper.showSetPasswordActivity(view.activity, view.getPhoneNum(), 1, view.getWechatAuthBean())
                        }
                        2 -> {
                            IntentHelper.showSetPasswordActivity(view.activity, view.getPhoneNum(), 2, view.getWechatAuthBean())
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (isViewAttached) {
                    view.hideLoading()
                    // A null status hides loading without any message.
                    resultStatus?.let {
                        view.showToast(it.message)
                    }
                }
            }
        })
    }
}
