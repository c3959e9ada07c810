/*
 * Drives a phone verification screen whose mode (WeChat phone binding, password reset or
 * verification-code login) is read from the view, which also supplies the phone number, code and
 * password. The presenter updates hints and button backgrounds as text changes, runs a resend
 * countdown on a java.util.Timer and forwards each request to SetPasswordModel. A successful
 * registration or login stores the returned user on BaseApplication, refreshes user info, sets
 * push tags and alias, and posts EventBus notices. A successful reset closes the screen, and
 * failures show the server message. onDestroy stops the countdown timer.
 */
package com.ixtanex.kangarooread.login.presenter

import android.content.Context
import android.graphics.Color

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSON
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_mvp.base_presenter.BasePresenter
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.login.model.SetPasswordModel
import com.ixtanex.kangarooread.login.view.ISetPasswordView
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class SetPasswordPresenter : BasePresenter<ISetPasswordView>() {

  /**
   * Created on first use, so the model is not built until a request needs it.
   */
  private val mModel : SetPasswordModel by lazy { SetPasswordModel() }
  /**
   * Countdown state shared between sendVerifyCode and the timer thread; seconds is reset to 60 on
   * each send and drops by one per tick.
   */
  private var timer : Timer? = null
  private var seconds = 60

  /**
   * The modes are checked in this order, so if several flags are true the first one wins; if none
   * is true no UI is shown.
   */
  fun setActivityType(){
    when{
      view.isWechatBindPhone() -> view.showWechatBindPhoneUI()
      view.isResetPassword() -> view.showResetPasswordUI()
      view.isVerifyCodeLogin() -> view.showVerifyLoginUI()
    }
  }

  /**
   * Does nothing when the view is detached. With the password field shown, the submit button gets
   * the full-colour background only when both fields are non-empty; otherwise the verification
   * code alone decides it.
   */
  fun afterTextChanged(verifyCode : String, password : String){

    if(isViewAttached){
      if(view.isPasswordEdtTextShown()){
        view.showVerifyCodeHint(verifyCode.isNotEmpty())
        view.showClearVerifyCode(verifyCode.isNotEmpty())
        view.showPasswordHint(password.isNotEmpty())
        view.showClearPassword(password.isNotEmpty())

        if(verifyCode.isNotEmpty() && password.isNotEmpty()){
          view.setBtnBackgroundRes(R.drawable.bg_ffbd34_22dp)
        }else{
          view.setBtnBackgroundRes(R.drawable.bg_66ffbd34_22dp)
        }

      }else{
        if(verifyCode.isNotEmpty()) {
          view.showVerifyCodeHint(true)
          view.showClearVerifyCode(true)
          view.setBtnBackgroundRes(R.drawable.bg_ffbd34_22dp)
        }else{
          view.showVerifyCodeHint(false)
          view.showClearVerifyCode(false)
          view.setBtnBackgroundRes(R.drawable.bg_66ffbd34_22dp)
        }
      }
    }

  }

  fun sendVerifyCode(){

    // Disabled at once so repeated taps cannot start another request and timer; only the countdown
    // enables it again.
    view.setVerifyCodeBtnEnable(false)

    // Maps the view's type to the code sent with the request: 1 gives 4, 2 or 3 give 2, and any
    // other value gives 5.
    val type = when (view.getType() == 1) {
      true -> 4
      false -> if(view.getType() == 2 || view.getType() == 3) 2 else 5
    }

    smsCodeSend(type)

    seconds = 60

    timer = Timer()

    // Ticks every 1000 ms from time 0 on the Timer's own thread, so UI changes are posted to the
    // main thread and attachment is checked again there. The first tick shows 59. The tick that
    // drops seconds to -1 (the 61st) restores the send label and colour and enables the button,
    // and the task cancels itself.
    timer?.schedule(object : TimerTask(){
      override fun run() {
        if(isViewAttached){
          seconds-=1
          view.runOnMainThread {
            if(isViewAttached){
              view.setVerifyCodeBtnBackgroundRes(when(seconds >= 0){
                true -> R.drawable.bg_f2f2f2_3dp
                false -> R.drawable.bg_stroke_ffbd34_3dp
              })

              view.setVerifyCodeBtnText(when(seconds >= 0) {
                true -> "重新发送" + "(" + seconds.toString() + ")"
                false -> "发送验证码"
              })

              view.setVerifyCodeBtnTextColor(Color.parseColor(when(seconds >= 0){
                true -> "#999999"
                false -> "#ffbd34"
              }))
            }
          }

          if(seconds < 0){
            if(isViewAttached){
              view.runOnMainThread {
                view.setVerifyCodeBtnEnable(true)
              }
            }

            // Cancels only this task; the Timer stays in the field until stopTimer runs.
            cancel()
          }
        }
      }
    }, 0, 1000)
  }

  /**
   * Cancelling the Timer stops further ticks after the screen is destroyed.
   */
  private fun stopTimer(){
    if(timer != null){
      timer?.cancel()
      timer = null
    }
  }

  fun onDestroy() {
    stopTimer()
  }

  /**
   * Success needs no handling because the countdown has already started; only a failure is
   * reported, using the server's message.
   */
  private fun smsCodeSend(type : Int){
    if(isViewAttached){
      mModel.smsCodeSend(type, view.getPhoneNum(), object : RequestHelper.OnDataBack<Boolean>{

        override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
        }

        override fun onFail(resultStatus: ResultStatusBean?) {
          if(isViewAttached){
            if(resultStatus != null){
              view.showToast(resultStatus.message)
            }
          }
        }

      })
    }
  }

  /**
   * Accepts passwords of 6 to 24 characters inclusive; a length of 5 or 25 only shows a toast and
   * sends nothing.
   */
  fun login(){
    if(view.getPassword().length < 6){
      view.showToast("密码需大于6位")
    }else if(view.getPassword().length > 24){
      view.showToast("密码需小于24位")
    }else{
      phoneRegister(view.getPassword())
    }
  }

  fun verifyCodeLogin(){
    // Sends an empty password, so only the phone number and code are used.
    phoneRegister("")
  }

  /**
   * On a non-null user, stores it and updates options before starting updateUserInfo. It then
   * binds push tags and alias to the user id, saves the user JSON for the web view's appLogin
   * callback and posts the new-user, close-login and login-success events. A null user produces no
   * toast.
   */
  private fun phoneRegister(password : String){
    mModel.phoneRegister(view.getPhoneNum(), view.getVerifyCode(), password,
        object : RequestHelper.OnDataBack<UserBean>{
          override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
            if(isViewAttached){
              view.showLoading()

              if(pData != null){
                BaseApplication.getInstance().setUser(pData)
                BaseApplication.getInstance().updateOptions()
               updateUserInfo()

      // The tag is an_test when the stored HOST preference is 1, and an_pro otherwise, including
      // when HOST was never set (default 0).
      JPushInterface.setTags(
        view.activity as Context,1,
        setOf(if (SpUtils.getInt(BaseApplication.getInstance() as Context, "HOST", 0) == 1) "an_test" else "an_pro"));
      JPushInterface.setAlias(
        view.activity as Context,1, pData.id.toString());

                EventBus.getDefault().post(EventBusNotice.ShowNewUserActive(""))
                WebViewCallBackManager.getInstance().saveCallbackParams("appLogin", JSON.toJSONString(BaseApplication.getInstance().getUser_2()))
                //通知登录成功
                EventBus.getDefault().post(EventBusNotice.CloseLoginActivity(""))
                EventBus.getDefault().post(EventBusNotice.LoginSuccess(""))
                view.showToast("登录成功")
              }
            }
          }

          override fun onFail(resultStatus: ResultStatusBean?) {
            if(isViewAttached){
              view.hideLoading()
              if(resultStatus != null){
                view.showToast(resultStatus.message)
              }
            }
          }

        })
  }

  /**
   * 获取用户信息
   */
  private fun updateUserInfo(){
    // Both results are ignored; the call is fire-and-forget.
    if(isViewAttached){
      mModel.updateUserInfo( object :RequestHelper.OnDataBack<Boolean>{
        override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {  }
        override fun onFail(resultStatus: ResultStatusBean?) {  }
      })
    }
  }

  /**
   * Does nothing when the view has no WeChat auth data; the success path mirrors phoneRegister.
   */
  fun wechatRegister(){
    if(view.getWechatAuthBean() != null){
      mModel.wechatRegister(view.getWechatAuthBean()!!,view.getVerifyCode(), view.getPhoneNum(),
          object : RequestHelper.OnDataBack<UserBean>{
            override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
              if(isViewAttached) {
                view.showLoading()
                if (pData != null) {
                  BaseApplication.getInstance().setUser(pData)
                  BaseApplication.getInstance().updateOptions()
                  updateUserInfo()

      JPushInterface.setTags(
              view.activity as Context, 1,
              setOf(if (SpUtils.getInt(BaseApplication.getInstance() as Context, "HOST", 0) == 1) "an_test" else "an_pro"));
      JPushInterface.setAlias(
              view.activity as Context, 1, pData.id.toString());

                  EventBus.getDefault().post(EventBusNotice.ShowNewUserActive(""))
                  WebViewCallBackManager.getInstance().saveCallbackParams("appLogin", JSON.toJSONString(BaseApplication.getInstance().getUser_2()))
                  //通知登录成功
                  EventBus.getDefault().post(EventBusNotice.CloseLoginActivity(""))
                  EventBus.getDefault().post(EventBusNotice.LoginSuccess(""))
                  view.showToast("登录成功")
                }
              }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
              if(isViewAttached){
                view.hideLoading()
                if(resultStatus != null){
                  view.showToast(resultStatus.message)
                }
              }
            }

          })
    }

  }

  /**
   * Loading is shown before the request and hidden on either outcome; the screen closes only when
   * the response carries a non-null result.
   */
  fun resetPassword(){
    view.showLoading()
    mModel.resetPassword(view.getPassword(), view.getPhoneNum(), view.getVerifyCode(),
        object : RequestHelper.OnDataBack<Boolean>{
          override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
            if(isViewAttached) {
              view.hideLoading()
              if (pData != null) {
                view.showToast("密码修改成功")
                view.finishActivity()
              }
            }
          }

          override fun onFail(resultStatus: ResultStatusBean?) {
            if(isViewAttached) {
              view.hideLoading()
              if (resultStatus != null) {
                view.showToast(resultStatus.message)
              }
            }
          }

        })
  }
}
