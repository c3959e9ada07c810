/*
 * Handles the Intent of a tapped push notification. It reads a JSON payload from the intent's data
 * URI, or from the JMessageExtra extra when that is empty, and takes type and url from its
 * n_extras object. An empty url opens the main screen. Otherwise the main screen is opened first
 * if MainV3Activity is not in the stack, and the url goes to IntentHelper.jumpRedirectUrl with
 * type as an Int. The method returns true only when one of these paths finishes without throwing.
 */
package com.ixtanex.kangarooread.utils

import android.content.Intent
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ActivityUtils
import com.ixtanex.kangarooread.MainV3Activity
import com.umeng.socialize.utils.ContextUtil

class HuaWeiPushUtils(private val intent: Intent) {


    /**
     * 日志TAG
     */
    private val TAG = "OpenClickActivity"

    /**
     * 消息id
     */
    private val KEY_MSGID = "msg_id"

    /**
     * 标识哪个厂商的推送SDK
     */
    private val KEY_WHICH_PUSH_SDK = "rom_type"

    /**
     * 通知标题
     */
    private val KEY_TITLE = "n_title"

    /**
     * 通知内容
     */
    private val KEY_CONTENT = "n_content"

    /**
     * 扩展参数
     */
    private val KEY_EXTRAS = "n_extras"

    /**
     * 处理用户点击通知后携带的数据，解析并跳转成功时返回true
     */
    fun handleOpenClick(): Boolean {
        /*
         *获取接收从从通知内容中接收的数据
         */
        Logs.e(TAG, "用户点击打开了通知")
        var data = if (intent.data != null) intent.data.toString() else null
        Logs.e(TAG, "data is :$data")
        // The data URI takes priority, and the extra is read only when the URI gives nothing.
        if (TextUtils.isEmpty(data) && intent.extras != null) {
            val bundle = intent.extras
            data = bundle!!.getString("JMessageExtra")
            Logs.e(TAG, "data is :$data")
        }
        Logs.e(TAG, "msg content is $data")
        if (TextUtils.isEmpty(data)) {
            return false
        }
        try {
            val jsonObject = JSON.parseObject(data)
            val extras = jsonObject.getJSONObject(KEY_EXTRAS)
            Logs.e(TAG, "extras is $extras")
            // If n_extras is absent, or type or url is missing or not a string, an exception is
            // caught below and false is returned. type is converted to a number only when url is
            // non-empty.
            val type = extras["type"] as String
            val url = extras["url"] as String
            if (TextUtils.isEmpty(url)) {
                // url为空时直接打开主页
                IntentHelper.showMainActivity(ContextUtil.getContext())
            } else {
                if (!ActivityUtils.isActivityExistsInStack(MainV3Activity::class.java)) { //堆栈内没有MainV2Activity，则先打开主页
                    IntentHelper.showMainActivity(ContextUtil.getContext())
                }

                IntentHelper.jumpRedirectUrl(ContextUtil.getContext(), type.toInt(), url, "")
            }
            return true
        } catch (e: Exception) {
            Logs.e(TAG, "parse notification error")
        }
        return false
    }

    /**
     * 获取发出本条消息的推送SDK:极光、小米、华为等
     *
     * @param whichPushSDK 推送SDK对应的枚举值
     */
    private fun getPushSDKName(whichPushSDK: Int): String {
        // Maps a vendor code to a name; any unlisted code, such as 0 or 7, falls back to jpush.
        var pushSDKName = "jpush" // 默认是极光推送
        when (whichPushSDK) {
            1 -> pushSDKName = "xiaomi"
            2 -> pushSDKName = "huawei"
            3 -> pushSDKName = "meizu"
            4 -> pushSDKName = "oppo"
            5 -> pushSDKName = "vivo"
            6 -> pushSDKName = "asus"
            8 -> pushSDKName = "fcm"
        }
        return pushSDKName
    }
}
