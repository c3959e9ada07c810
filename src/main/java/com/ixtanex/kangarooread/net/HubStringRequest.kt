/*
 * Volley string request that sends its parameter map as a JSON body and attaches device, session,
 * location and caller headers. Volley calls getHeaders, getBody and getBodyContentType while
 * sending, then hands the response to the given listener or error listener.
 */
package com.ixtanex.kangarooread.net

import android.content.Context
import android.util.ArrayMap
import cn.jpush.android.api.JPushInterface
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.blankj.utilcode.util.DeviceUtils
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import java.net.URLEncoder

class HubStringRequest(
        private val context: Context,
        private val httpMethod: Int,
        private val mUrl: String,
        private val headMap: MutableMap<String, String>?,
        mJson: MutableMap<String, out Any>?,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
) : StringRequest(httpMethod, mUrl, listener, errorListener) {
    private var mJson: MutableMap<String, Any>? = null
    private val TAG = ".HubRequestQueue"

    /**
     * Installs the no-retry policy and logs the URL with the parameter map appended after "?";
     * that form exists only in the log, because the parameters travel in the body.
     */
    init {
        this.mJson = mJson as MutableMap<String, Any>?
        retryPolicy = ThrowingRetryPolicy()
        Logs.loge(TAG, "${mUrl + if (mJson != null) "?$mJson" else ""}")
    }

    /**
     * The whole parameter map becomes the JSON body, whatever the HTTP method.
     */
    override fun getBody(): ByteArray {
        Logs.loge(TAG, "body : ${JSON.toJSONString(mJson)}")
        return (JSON.toJSONString(mJson)).toByteArray()
    }

    override fun getHeaders(): MutableMap<String, String> {
        val headerMap = ArrayMap<String, String>()
        // The push registration ID serves as device ID, with the Android ID used instead when it
        // is empty.
        headerMap["deviceId"] = if (JPushInterface.getRegistrationID(context) == "") AppUtil.getAndroidId() else JPushInterface.getRegistrationID(context)
        headerMap["platform"] = "3"
        headerMap["token"] = BaseApplication.getInstance().token
        headerMap["appVersion"] = AppUtil.getAppVersionName(context)
        headerMap["protocolVersion"] = "1"
        headerMap["sessionId"] = BaseApplication.getInstance().session
        headerMap["deviceType"] = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel() + " Android" + DeviceUtils.getSDKVersionName()
        // Hash of deviceId, platform and appVersion joined by underscores, e.g. "abc_3_1.0.0", so
        // it must come after those three entries are set.
        headerMap["bigSmarter"] = AppUtil.md5Decode((headerMap["deviceId"]) + "_" + (headerMap["platform"]) + "_" + (headerMap["appVersion"]))
        headerMap["user-agent"] = "Android" + DeviceUtils.getSDKVersionName()
        headerMap["longitude"] = BaseApplication.getInstance().longitude.toString()
        headerMap["latitude"] = BaseApplication.getInstance().latitude.toString()
        // The city is URL-encoded as UTF-8 so non-ASCII names fit in a header value.
        headerMap["city"] = URLEncoder.encode(BaseApplication.getInstance().city, "utf-8")
        if (BaseApplication.getInstance().shareId != 0) {
            headerMap["shareId"] = BaseApplication.getInstance().shareId.toString()
        }
        // Caller headers are copied last, so they override any default with the same key.
        headMap?.let {
            for (entry: MutableMap.MutableEntry<String, String> in it.entries) {
                headerMap[entry.key.toString()] = entry.value.toString()
            }
        }
        // credentials are left out of the log
        Logs.loge(TAG, "header : ${headerMap.filterKeys { it != "token" && it != "sessionId" }}")
        return headerMap

    }

    override fun getBodyContentType(): String = "application/json; charset=utf-8"
}
