/*
 * Builds the parameter maps for password login and for the push update, and passes each one with
 * the caller's callback to RequestHelper.doBaseRequest, so results arrive only through that
 * callback.
 */
package com.ixtanex.kangarooread.login.model

import android.util.ArrayMap
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.umeng.socialize.utils.ContextUtil

class InputPasswordModel {

    /**
     * 用手机密码登录
     * [phone] 手机号
     * [password] 密码
     */
    fun <T> phoneLogin(password:String,phone:String,callback: RequestHelper.OnDataBack<T>){
        // Both the password and the phone go into the map exactly as the caller passed them, with
        // no encoding here.
        val array = ArrayMap<String, Any>()
        array["password"] = password
        array["phone"] = phone
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, array, null, Urls.LOGIN_BY_PHONE, callback)
    }


    /**
     * 更新用户信息
     * [callback] 回调接口
     */
    fun <T> updateUserInfo( callback: RequestHelper.OnDataBack<T>){
        val map = ArrayMap<String, Any>()
        // Only the push flag is sent, and always as true, so this call cannot turn push off.
        map["push"] = true
        RequestHelper.doBaseRequest(ContextUtil.getContext(), 1, map, null,
                Urls.UPDATE_MY_INFO, callback as RequestHelper.OnDataBack<T>)
    }
}
