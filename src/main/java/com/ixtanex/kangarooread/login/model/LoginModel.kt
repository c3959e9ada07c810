/*
 * Sends the WeChat login requests: a registration check on a unionId and openId pair, a login that
 * carries the whole WeChat profile, and a push update. Each method only fills an ArrayMap with the
 * server's key names and hands it, with the caller's callback, to RequestHelper.doBaseRequest. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.ixtanex.kangarooread.login.model

import android.util.ArrayMap
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.umeng.socialize.utils.ContextUtil

class LoginModel {

    /**
     * 判定用户是否注册
     * [unionId] 微信授权返回 unionId
     * [appOpenId] 微信授权接口返回
     */
    fun <T> checkUserWechat(unionId:String,appOpenId:String,callback: RequestHelper.OnDataBack<T>){
        val array = ArrayMap<String, Any>()
        array["unionId"] = unionId
        array["appOpenId"] = appOpenId
        // Goes to the same CHECK_USER_WECHAT endpoint as InputPhoneNumModel.checkUserWechat, which
        // adds a phone field.
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, array, null, Urls.CHECK_USER_WECHAT,
                callback)
    }

    /**
     * 微信登录
     * [unionId] 微信授权返回 unionId
     * [appOpenId] 微信授权接口返回
     * [accessToken] 微信授权接口返回
     * [iconurl] 用户头像
     * [city] 城市
     * [country] 国家
     * [gender] 性别,0-无性别，1-男，2-女
     * [province] 省份
     * [name] 微信昵称
     */
    fun <T> loginByWechat(unionId:String,appOpenId:String,accessToken:String,iconurl:String,city:String,
                          country:String,gender:Int,province:String,name:String,callback: RequestHelper.OnDataBack<T>){
        val array = ArrayMap<String, Any>()
        array["unionId"] = unionId
        array["appOpenId"] = appOpenId
        array["accessToken"] = accessToken
        // Some parameters are renamed for the server: iconurl is sent as avatar and name as
        // wechatNickname.
        array["avatar"] = iconurl
        array["city"] = city
        array["country"] = country
        // The gender is sent as the Int it arrives as, so callers must pass the numeric code, such
        // as the one WXAuthBean.getGender() returns, not the raw text.
        array["gender"] = gender
        array["province"] = province
        array["wechatNickname"] = name
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, array, null, Urls.LOGIN_BY_WECHAT, callback)
    }

    /**
     * 更新用户信息
     * [callback] 回调接口
     */
    fun <T> updateUserInfo( callback: RequestHelper.OnDataBack<T>){
        val map = ArrayMap<String, Any>()
        map["push"] = true
        // This is the same push-only update that the other models send.
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, map, null,
                Urls.UPDATE_MY_INFO, callback as RequestHelper.OnDataBack<T>)
    }



}
