/*
 * Builds the requests for the SMS-code flow: sending a code, registering or logging in by phone,
 * resetting a password, registering through WeChat with a phone, and turning push on. Before
 * Base64 encoding, a password is wrapped with a fixed prefix and the current time in milliseconds,
 * so the same password gives a different string on each call. Each method fills an ArrayMap and
 * hands it, with the callback, to RequestHelper.doBaseRequest.
 */
package com.ixtanex.kangarooread.login.model

import android.util.ArrayMap
import com.blankj.utilcode.util.EncodeUtils
import com.ixtanex.kangarooread.login.entity.WXAuthBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.umeng.socialize.utils.ContextUtil

class SetPasswordModel {


    /**
     * 验证码
     * [phone] 手机号
     * [type] 短信类型
     */
    fun <T> smsCodeSend(type: Int, phone: String,callback: RequestHelper.OnDataBack<T>){
        val array = ArrayMap<String, Any>()
        // This request sends the phone under the key mobile, while every other request here uses
        // phone.
        array["mobile"] = phone
        array["type"] = type
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, array, null, Urls.SMS_CODE_SEND, callback)
    }

    /**
     * 用手机号登录
     * [phone] 手机号
     * [authCode] 验证码
     * [password] 密码
     */
    fun <T> phoneRegister(phone:String,authCode:String,password:String,callback: RequestHelper.OnDataBack<T>){
        // With an empty password the key is left out completely, so the request carries only phone
        // and authCode.
        val array = ArrayMap<String, Any>()
        // 如果设置密码
        if (password.isNotEmpty()){
            //base64(haoqibaobao_123456_ 1521725464657) 例如
            val et_pw = "haoqibaobao_${password}_${System.currentTimeMillis()}"
            // Because the timestamp is part of the encoded text, two calls with the same password
            // send different strings.
            array["password"] = EncodeUtils.base64Encode2String(et_pw.toByteArray())
        }
        array["phone"] = phone
        array["authCode"] = authCode
        // Goes to the same LOGIN_BY_PHONE endpoint as InputPasswordModel.phoneLogin, but adds
        // authCode and sends the password in encoded form.
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, array, null, Urls.LOGIN_BY_PHONE, callback)
    }

    /**
     * 重置密码
     * [password] 密码
     * [phone] 手机号
     * [authCode] 验证码
     */
    fun <T> resetPassword(password:String,phone:String,authCode:String,callback: RequestHelper.OnDataBack<T>){
        // Unlike phoneRegister, this method has no empty check, so the prefix and timestamp are
        // encoded and sent even when the password is empty.
        val array = ArrayMap<String, Any>()
        //base64(haoqibaobao_123456_ 1521725464657) 例如
        val et_pw = "haoqibaobao_${password}_${System.currentTimeMillis()}"
        array["password"] = EncodeUtils.base64Encode2String(et_pw.toByteArray())
        array["phone"] = phone
        array["authCode"] = authCode
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, array, null, Urls.RESET_PASSWORD, callback)
    }

    /**
     * 微信注册
     * [wxAuthBean] 微信授权返回值
     * [phone] 手机号
     * [verifyCode] 验证码
     */
    fun <T> wechatRegister(wxAuthBean:WXAuthBean,verifyCode:String,phone:String ,callback: RequestHelper.OnDataBack<T>){
        // Copies the WeChat profile out of the bean, sending gender through getGender as the
        // numeric code and sending verifyCode under the key authCode.
        val array = ArrayMap<String, Any>()
        array["unionId"] = wxAuthBean.unionid
        array["appOpenId"] = wxAuthBean.openid
        array["accessToken"] = wxAuthBean.accessToken
        array["authCode"] = verifyCode
        array["avatar"] = wxAuthBean.iconurl
        array["city"] = wxAuthBean.city
        array["country"] = wxAuthBean.country
        array["gender"] = wxAuthBean.getGender()
        array["phone"] = phone
        array["province"] = wxAuthBean.province
        array["unionId"] = wxAuthBean.unionid
        array["wechatNickname"] = wxAuthBean.name
        // Goes to the same LOGIN_BY_WECHAT endpoint as LoginModel.loginByWechat, adding phone and
        // authCode to the profile fields.
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, array, null, Urls.LOGIN_BY_WECHAT, callback)
    }

    /**
     * 更新用户信息
     * [callback] 回调接口
     */
    fun <T> updateUserInfo( callback: RequestHelper.OnDataBack<T>){
        val map = ArrayMap<String, Any>()
        map["push"] = true
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, map, null,
                Urls.UPDATE_MY_INFO, callback as RequestHelper.OnDataBack<T>)
    }
}
