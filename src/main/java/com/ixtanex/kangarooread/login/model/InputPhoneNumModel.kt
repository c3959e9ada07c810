/*
 * Wraps two registration checks, one by phone alone and one by WeChat identifiers plus phone, each
 * sent through RequestHelper with results reported only to the callback.
 */
package com.ixtanex.kangarooread.login.model

import android.util.ArrayMap
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.umeng.socialize.utils.ContextUtil

class InputPhoneNumModel {

    /**
     * 判定用户是否注册
     * [phone] 手机号
     */
    fun <T> checkUser( phone: String,callback: RequestHelper.OnDataBack<T>){
        // Unlike the other requests here, the second argument is 0, the map is null and the phone
        // is passed in the array slot.
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 0, null, arrayOf(phone), Urls.CHECK_USER, callback)
    }

    /**
     * 判定用户是否注册
     * [phone] 手机号
     */
    fun <T> checkUserWechat(unionId: String,openid: String,phone: String,callback: RequestHelper.OnDataBack<T>){
        val array = ArrayMap<String, Any>()
        array["unionId"] = unionId
        // The openid parameter is sent under the server key appOpenId.
        array["appOpenId"] = openid
        array["phone"] = phone
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, array, null, Urls.CHECK_USER_WECHAT, callback)
    }

}
