/*
 * Handles the result of a UMeng third-party authorization and, for WeChat, continues into the
 * app's own server requests. The returned map is parsed into wxAuthBean, which every later request
 * reads. With isLogin true, it checks the WeChat identity on the server, then either opens the
 * bind-phone screen or logs in and broadcasts login events. With isLogin false, it binds WeChat to
 * the current account and reloads the user. The host's progress dialog is shown before each
 * request chain and dismissed when the chain ends or fails.
 */
package com.ixtanex.kangarooread.utils.login

import android.app.Activity
import android.util.ArrayMap

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.BaseFlutterActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.login.entity.WXAuthBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA

import org.greenrobot.eventbus.EventBus

/**
 * activity is the request context and, when it is a BaseActivity or BaseFlutterActivity, the owner
 * of the progress dialog; other activity types get no dialog. isLogin chooses between logging in
 * and binding for WeChat.
 */
class MyUMAuthListener(var activity: Activity, val isLogin: Boolean) : UMAuthListener {

    /**
     * Replaced on each onComplete with a non-null map; the request helpers below read identity and
     * profile fields from whatever it last held.
     */
    private var wxAuthBean: WXAuthBean = WXAuthBean()
    override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
        // Closes the dialog opened in onStart; the WeChat chain may open it again for its own
        // request.
        if (activity is BaseActivity) {
            (activity as BaseActivity).dismissProgressDialog()
        } else if (activity is BaseFlutterActivity) {
            (activity as BaseFlutterActivity).dismissProgressDialog()
        }
        // A null map leaves wxAuthBean unchanged and starts nothing further.
        if (p2 != null) {
            // The map goes through fastjson so that WXAuthBean's properties are filled from the
            // keys that match their names.
            val jsonObject = JSONObject(p2.toMap())
            val jsonString = jsonObject.toJSONString()
            wxAuthBean = JSON.parseObject(jsonString, WXAuthBean::class.java)
            // Only WEIXIN leads to further work; QQ, SINA, any other platform and a null platform
            // end here.
            when (p0) {
                SHARE_MEDIA.WEIXIN -> {
                    if (isLogin){
                        checkUserWechat()
                    }else{
                        bindWechatInfo()
                    }
                }
                SHARE_MEDIA.QQ -> {
                }
                SHARE_MEDIA.SINA -> {

                }
                else -> {}
            }
        }
    }

    /**
     * Errors close the dialog without showing any message.
     */
    override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).dismissProgressDialog()
        } else if (activity is BaseFlutterActivity) {
            (activity as BaseFlutterActivity).dismissProgressDialog()
        }
    }

    /**
     * Cancellation likewise only closes the dialog.
     */
    override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).dismissProgressDialog()
        } else if (activity is BaseFlutterActivity) {
            (activity as BaseFlutterActivity).dismissProgressDialog()
        }
    }

    /**
     * Shown as authorization starts; onComplete, onError and onCancel each dismiss it.
     */
    override fun onStart(p0: SHARE_MEDIA?) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).showProgressDialog()
        } else if (activity is BaseFlutterActivity) {
            (activity as BaseFlutterActivity).showProgressDialog()
        }
    }

    /**
     * Asks the server what state this WeChat identity is in, keyed by unionId and appOpenId.
     */
    private fun checkUserWechat() {
        val arrayMapRequest = ArrayMap<String, Any>()
        arrayMapRequest["unionId"] = wxAuthBean.unionid
        arrayMapRequest["appOpenId"] = wxAuthBean.openid
        if (activity is BaseActivity) {
            (activity as BaseActivity).showProgressDialog()
        } else if (activity is BaseFlutterActivity) {
            (activity as BaseFlutterActivity).showProgressDialog()
        }
        RequestHelper.doBaseRequest(
            activity,
            1,
            arrayMapRequest,
            null,
            Urls.CHECK_USER_WECHAT,
            object : RequestHelper.OnDataBack<Int> {
                override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).dismissProgressDialog()
                    } else if (activity is BaseFlutterActivity) {
                        (activity as BaseFlutterActivity).dismissProgressDialog()
                    }
                    if (pData != null) {
                        // Codes 1 and 2 both open the bind-phone screen, passing the code and the
                        // auth bean on; 3 logs in directly. Any other value, or null, only
                        // dismisses the dialog.
                        when (pData) {
                            1 -> {
                                IntentHelper.showBindPhoneActivity(activity, pData, wxAuthBean)
                            }
                            2 -> {
                                IntentHelper.showBindPhoneActivity(activity, pData, wxAuthBean)
                            }
                            3 -> {
                                loginByWechat()
                            }
                        }
                    }
                }
                // Shows the server message when there is one; a null status ends silently.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).dismissProgressDialog()
                    } else if (activity is BaseFlutterActivity) {
                        (activity as BaseFlutterActivity).dismissProgressDialog()
                    }
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Sends the identity, the access token and the WeChat profile fields to log in and receive the
     * user.
     */
    private fun loginByWechat() {
        val arrayMapRequest = ArrayMap<String, Any>()
        arrayMapRequest["unionId"] = wxAuthBean.unionid
        arrayMapRequest["appOpenId"] = wxAuthBean.openid
        arrayMapRequest["accessToken"] = wxAuthBean.accessToken
        arrayMapRequest["avatar"] = wxAuthBean.iconurl
        arrayMapRequest["city"] = wxAuthBean.city
        arrayMapRequest["country"] = wxAuthBean.country
        arrayMapRequest["gender"] = wxAuthBean.getGender()
        arrayMapRequest["province"] = wxAuthBean.province
        arrayMapRequest["wechatNickname"] = wxAuthBean.name

        if (activity is BaseActivity) {
            (activity as BaseActivity).showProgressDialog()
        } else if (activity is BaseFlutterActivity) {
            (activity as BaseFlutterActivity).showProgressDialog()
        }
        RequestHelper.doBaseRequest(
            activity,
            1,
            arrayMapRequest,
            null,
            Urls.LOGIN_BY_WECHAT,
            object : RequestHelper.OnDataBack<UserBean> {
                override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).dismissProgressDialog()
                    } else if (activity is BaseFlutterActivity) {
                        (activity as BaseFlutterActivity).dismissProgressDialog()
                    }
                    // A null user dismisses the dialog but stores nothing and posts no events.
                    if (pData != null) {
                        // The user is stored before the later steps, so the JSON saved for the web
                        // callback below serialises this new user.
                        BaseApplication.getInstance().user = pData
                        BaseApplication.getInstance().updateOptions()
                        // Fired without waiting; its outcome does not affect the rest of the
                        // login.
                        updateUserInfo()
                        // The JPush tag is an_test when the HOST preference is 1, otherwise an_pro
                        // (also when it is unset, since the default is 0).
                        JPushInterface.setTags(
                            activity,
                            1,
                            setOf(
                                if (SpUtils.getInt(
                                        BaseApplication.getInstance(),
                                        "HOST",
                                        0
                                    ) == 1
                                ) "an_test" else "an_pro"
                            )
                        )
                        // The alias is the user id as a string, tying pushes to this account.
                        JPushInterface.setAlias(activity,1,pData.id.toString())
                        // Stores the user JSON under appLogin in the WebView callback manager.
                        WebViewCallBackManager.getInstance().saveCallbackParams("appLogin",
                            JSON.toJSONString(BaseApplication.getInstance().user))
                        // Three events are posted in this order: show the new-user activity, close
                        // the login screen, then login success.
                        EventBus.getDefault().post(EventBusNotice.ShowNewUserActive(""))
                        EventBus.getDefault().post(EventBusNotice.CloseLoginActivity(""))
                        EventBus.getDefault().post(EventBusNotice.LoginSuccess(""))
                        AppUtil.showShort("登录成功")
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).dismissProgressDialog()
                    } else if (activity is BaseFlutterActivity) {
                        (activity as BaseFlutterActivity).dismissProgressDialog()
                    }
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

    /**
     * Turns push messages on for the account; both callbacks are empty, so a failure goes
     * unnoticed and no dialog is involved.
     */
    private fun updateUserInfo(){
        val arrayMapRequest = ArrayMap<String, Any?>()
        // 是否接受消息推送：false：不接受，true：接受'
        arrayMapRequest["push"] = true

        RequestHelper.doBaseRequest(
            activity,
            1,
            arrayMapRequest,
            null,
            Urls.UPDATE_MY_INFO,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                }
            })
    }

    /**
     * Links this WeChat identity and nickname to the current account, the path taken when isLogin
     * is false.
     */
    private fun bindWechatInfo() {
        val arrayMapRequest = ArrayMap<String, Any>()
        arrayMapRequest["unionId"] = wxAuthBean.unionid
        arrayMapRequest["appOpenId"] = wxAuthBean.openid
        arrayMapRequest["wechatNickname"] = wxAuthBean.name

        if (activity is BaseActivity) {
            (activity as BaseActivity).showProgressDialog()
        } else if (activity is BaseFlutterActivity) {
            (activity as BaseFlutterActivity).showProgressDialog()
        }

        RequestHelper.doBaseRequest(
            activity,
            1,
            arrayMapRequest,
            null,
            Urls.BIND_WECHAT_INFO,
            object : RequestHelper.OnDataBack<JSONObject> {
                override fun onData(pData: JSONObject?, hasMore: Boolean?, dataCount: String?) {
                    // Success does not dismiss the dialog; getUserInfo does that when its request
                    // returns, so the dialog stays up across both requests.
                    getUserInfo()
                }

                // A failed bind stops the chain here, before the user is reloaded.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).dismissProgressDialog()
                    } else if (activity is BaseFlutterActivity) {
                        (activity as BaseFlutterActivity).dismissProgressDialog()
                    }
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Reloads the user after binding, stores it on the application and posts
     * RefreshSettingActivity so listeners can refresh.
     */
    private fun getUserInfo() {
        RequestHelper.doBaseRequest(activity,
            0,
            null,
            null,
            Urls.GET_USER_INFO,
            object : RequestHelper.OnDataBack<UserBean> {
                override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).dismissProgressDialog()
                    } else if (activity is BaseFlutterActivity) {
                        (activity as BaseFlutterActivity).dismissProgressDialog()
                    }
                    // A null user dismisses the dialog but updates nothing and shows no success
                    // message.
                    if (pData != null) {
                        BaseApplication.getInstance().user = pData
                        EventBus.getDefault().post(EventBusNotice.RefreshSettingActivity(""))
                        AppUtil.showShort("绑定成功")
                    }
                }

                // Shows the server message when there is one; the bind itself has already
                // succeeded by this point.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (activity is BaseActivity) {
                        (activity as BaseActivity).dismissProgressDialog()
                    } else if (activity is BaseFlutterActivity) {
                        (activity as BaseFlutterActivity).dismissProgressDialog()
                    }
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }
}
