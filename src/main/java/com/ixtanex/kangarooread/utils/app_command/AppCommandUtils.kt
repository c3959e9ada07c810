/*
 * Builds and parses share passphrases for camps, activities and circles, then turns a parsed
 * passphrase into a popup or a screen jump. A Builder fills the fields that getCommand joins as
 * "courseType&shareId&id&fromType", base64-encodes, wraps between two ₴ marks and places inside
 * display text chosen by fromType. decodeCommand reverses this into an AppCommandBean. doRequest
 * then fetches the sharer's homepage and the target's detail in parallel on IO and shows
 * CommandSharePopup on the main thread, while jumpPath opens the detail screen for the bean's
 * fromType and id. Within this class the blocking request helpers are called only from IO
 * coroutines.
 */
package com.ixtanex.kangarooread.utils.app_command

import android.app.Activity
import android.util.ArrayMap
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.EncodeUtils
import com.ixtanex.kangarooread.circle.entity.UserHomePageBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.member.entity.ActivityBean
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.popup.CommandSharePopup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * APP口令生成和解析
 *
 * 口令格式：{文案}₴{base64(courseType&shareId&id&fromType)}₴{文案}
 */
class AppCommandUtils {

    /**
     * 课程类型
     */
    private var courseType = 0

    /**
     * 营/圈/活动  分享人的用户编码
     */
    private var shareId = 0

    /**
     * 营/圈/活动的Id
     */
    private var id = 0

    /**
     * 用户进入的类型
     */
    private var fromType = ""

    /**
     * 标题
     */
    private var title = ""

    /**
     * Applies the block to a fresh Builder and returns its build() result, so build { id = 7;
     * fromType = "Camp" } yields an instance with those two values and defaults for the rest.
     */
    companion object {
        /**
         * 通过Builder构建AppCommandUtils
         */
        fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }

    /**
     * Assigned only by the Builder constructor; an instance made with the no-arg constructor
     * leaves it uninitialized, and reading it there would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var builder: Builder

    /**
     * Leaves every field at its default, so getCommand returns "" because fromType is empty;
     * decodeCommand, doRequest and jumpPath read no fields, so they work on such an instance.
     */
    constructor()

    /**
     * Copies the Builder's values once, so changing the Builder after build() does not affect this
     * instance.
     */
    constructor(builder: Builder) : this() {
        this.builder = builder
        this.courseType = builder.courseType
        this.shareId = builder.shareId
        this.id = builder.id
        this.fromType = builder.fromType
        this.title = builder.title
    }


    // 使用Builder来构建对象 (需要返回对象本身, 所以使用apply)
    class Builder {
        /**
         * 课程类型
         */
        @JvmField var courseType = 0
        /**
         * shareId
         */
        @JvmField var shareId = 0
        /**
         * id
         */
        @JvmField var id = 0
        /**
         * 用户进入的类型
         */
        @JvmField var fromType = ""
        /**
         * 标题
         */
        @JvmField var title = ""
        // fluent setters for the callers that chain them
        fun setCourseType(v: Int) = apply { courseType = v }
        /**
         * Each setter returns the same Builder, so setId(7).setTitle("x").build() sets both values
         * before building.
         */
        fun setShareId(v: Int) = apply { shareId = v }
        fun setId(v: Int) = apply { id = v }
        fun setFromType(v: String) = apply { fromType = v }
        fun setTitle(v: String) = apply { title = v }
        // 然后使用build函数来构建对象
        fun build(): AppCommandUtils {
            // Logs only courseType and shareId, under the "decodeCommand" tag, before constructing
            // the instance.
            Logs.loge("decodeCommand", "courseType:$courseType,shareId:$shareId")
            return AppCommandUtils(this)
        }
    }


    /**
     * 将口令参数拼接后转为base64
     */
    private fun getBase64String(): String {
        // The four fields are joined with "&", for example courseType 1, shareId 42, id 7 and
        // fromType "Camp" give "1&42&7&Camp". A fromType containing "&" would give decodeCommand
        // more than four parts, so it would return null.
        val sb = StringBuilder()
            .append(courseType).append("&")
            .append(shareId).append("&")
            .append(id).append("&")
            .append(fromType)
        // Kotlin's toByteArray uses UTF-8, and decodeCommand rebuilds the text with String(bytes),
        // whose default charset on Android is also UTF-8.
        var base64String = sb.toString().toByteArray()
        val base64 = EncodeUtils.base64Encode2String(base64String)
        return base64
    }

    /**
     * 得到Command
     */
    fun getCommand(): String {
        // The base64 payload must be the second ₴-separated piece, because decodeCommand reads
        // splits[1]. The title is appended before it, so a title containing ₴ would shift the
        // pieces and make decoding fail.
        val sb = StringBuffer()
        val base64String = getBase64String()

        var share = ""
        // A fromType other than "Camp", "Activity" or "Circle" matches no branch, and the method
        // returns an empty string.
        if (fromType == "Camp") {
            share = sb.append("一起报名吧！我已报名").append(title)
                .append("，\u6931\u30a1\u88fd这句话")
                .append("₴$base64String₴")
                .append("后\u5491\u959e\ud83d\udc49好奇\u8aaa\ud83d\udc48").toString()
        } else if (fromType == "Activity") {
            share = sb.append("一起参加吧！我已参加").append(title)
                .append("，\u6931\u30a1\u88fd这句话")
                .append("₴$base64String₴")
                .append("后\u5491\u959e\ud83d\udc49好奇\u8aaa\ud83d\udc48").toString()
        } else if (fromType == "Circle") {
            share = sb.append("邀请你一起加入").append(title)
                .append("，\u6931\u30a1\u88fd这句话")
                .append("₴$base64String₴")
                .append("后\u5491\u959e\ud83d\udc49好奇\u8aaa\ud83d\udc48").toString()
        }
        return share
    }

    /**
     * 解码
     */
    fun decodeCommand(command: String): AppCommandBean? {
        // An empty command returns null before any split.
        if (command.isEmpty()) return null
        val splits = command.split("₴")
        // At least two ₴ marks are required, for example "a₴X₴b" splits into [a, X, b] and X is
        // decoded; text with a single ₴ gives two pieces and returns null.
        if (splits.size > 2) {
            // Input that is not valid base64 throws IllegalArgumentException, which is turned into
            // a null result rather than propagating.
            val s = String(
                try { Base64.decode(splits[1], Base64.DEFAULT) } catch (e: IllegalArgumentException) { return null }
            ).split("&")
            // Exactly four "&" parts are required; any other count falls through to null.
            if (s.size == 4) {
                // A non-numeric courseType, shareId or id throws NumberFormatException, which is
                // swallowed so the method ends at the final return null.
                try {
                    val bean = AppCommandBean()
                    bean.courseType = s[0].toInt()
                    bean.shareId = s[1].toInt()
                    bean.id = s[2].toInt()
                    bean.fromType = s[3]
                    Logs.loge("AppCommandUtils", bean.toString())
                    return bean
                } catch (e: Exception) {
                }
            }
        }
        return null
    }

    /**
     * 获取用户主页数据
     */
    fun getUserHomepage(activity: Activity, userId: Int): JSONObject? {
        // Passes userId through the array argument instead of a params map. The call is blocking
        // and returns null on failure, which the go* methods treat as a reason to show nothing.
        return RequestHelper.doBaseSyncRequest(
            activity,
            0,
            null,
            arrayOf(userId),
            Urls.GET_USER_HOMEPAGE
        )
    }

    /**
     * 获取营详情
     */
    fun getCampaignInfo(activity: Activity, campId: Int): JSONObject? {
        // Sends type 2 together with campId; jumpPath also passes 2 when opening the camp screens.
        val params = ArrayMap<String, Any>()
        params.put("campId", campId)
        params.put("type", 2)
        return RequestHelper.doBaseSyncRequest(
            activity,
            0,
            params,
            null,
            Urls.CAMPAIGN_INFO_V2
        )
    }

    /**
     * 获取圈详情
     */
    fun getCircleDetail(activity: Activity, circleId: Int): JSONObject? {
        val params = ArrayMap<String, Any>()
        params.put("circleId", circleId)
        return RequestHelper.doBaseSyncRequest(
            activity,
            0,
            params,
            null,
            Urls.CIRCLE_DETAIL
        )
    }


    /**
     * 获取线下活动详情
     */
    fun getActivityDetail(activity: Activity, activityId: Int): JSONObject? {
        val params = ArrayMap<String, Any>()
        params.put("id", activityId)
        return RequestHelper.doBaseSyncRequest(
            activity,
            0,
            params,
            null,
            Urls.GET_ACTIVITY_DETAIL
        )
    }

    /**
     * 跳转线下活动
     */
    private fun goActivity(activity: Activity, bean: AppCommandBean) {
        // The scope is new and is not tied to the activity's lifecycle, so the requests may finish
        // after the user leaves, which is why the Main block rechecks the activity. Both requests
        // start in parallel, so the wait is roughly that of the slower one.
        CoroutineScope(Dispatchers.IO).launch {
            val async1 = async {
            getUserHomepage(activity, bean.shareId)
            }

            val async2 = async {
                getActivityDetail(activity, bean.id)
            }

            val userHomepage = async1.await()
            val activityDetail = async2.await()

            // If either request returned null, nothing happens and no popup is shown.
            if (userHomepage != null && activityDetail != null) {
                Logs.loge("AppCommandUtils", JSON.toJSONString(userHomepage.getJSONObject("resultStatus")))
                Logs.loge("AppCommandUtils", JSON.toJSONString(activityDetail.getJSONObject("resultStatus")))
                // A missing resultStatus or data object, or a parse failure, throws inside this
                // block; the exception is swallowed and no popup appears.
                try {
                    // 成功
                    if (JSON.parseObject(userHomepage.getJSONObject("resultStatus").toJSONString(), ResultStatusBean::class.java).code == 1000
                        && JSON.parseObject(activityDetail.getJSONObject("resultStatus").toJSONString(), ResultStatusBean::class.java).code == 1000
                    ) {
                        // Both "data" objects are mapped only after both status codes equal 1000.
                        // The results are written into the caller's bean, so the caller sees these
                        // fields change.
                        val userHomePageBean = JSON.parseObject(userHomepage.getJSONObject("data").toJSONString(), UserHomePageBean::class.java)
                        val activityBean = JSON.parseObject(activityDetail.getJSONObject("data").toJSONString(), ActivityBean::class.java)
                        // 分享人头像
                        bean.shareAvatar = userHomePageBean.avatar
                        // 分享人昵称
                        bean.shareNickName = userHomePageBean.nickname
                        // 标题
                        bean.title = activityBean.title
                        // 圖片
                        bean.image = activityBean.image
                        // The popup must be created on the main thread, while the parsing above
                        // ran on IO.
                        withContext(Dispatchers.Main) {
                            // Showing a popup on a finishing or destroyed activity is skipped,
                            // because the responses can arrive after it closed.
                            if (activity.isFinishing || activity.isDestroyed) return@withContext
                            // 彈出口令分享彈窗
                            CommandSharePopup(activity, bean).showPopupWindow()
                        }
                    }
                } catch (e: Exception){}
            }
        }
    }

    /**
     * 跳转圈子
     */
    private fun goCircle(activity: Activity, bean: AppCommandBean) {
        // Follows the same flow as goActivity but uses the circle detail, with coverPic as the
        // image.
        CoroutineScope(Dispatchers.IO).launch {
            val async1 = async {
                getUserHomepage(activity, bean.shareId)
            }

            val async2 = async {
                getCircleDetail(activity, bean.id)
            }

            val userHomepage = async1.await()
            val circleDetail = async2.await()

            // Both responses must be non-null, and both status codes must be 1000, before the
            // circle data is read.
            if (userHomepage != null && circleDetail != null) {
                Logs.loge("AppCommandUtils", JSON.toJSONString(userHomepage.getJSONObject("resultStatus")))
                Logs.loge("AppCommandUtils", JSON.toJSONString(circleDetail.getJSONObject("resultStatus")))
                try {
                    // 成功
                    if (JSON.parseObject(userHomepage.getJSONObject("resultStatus").toJSONString(), ResultStatusBean::class.java).code == 1000
                        && JSON.parseObject(circleDetail.getJSONObject("resultStatus").toJSONString(), ResultStatusBean::class.java).code == 1000
                    ) {
                        val userHomePageBean = JSON.parseObject(userHomepage.getJSONObject("data").toJSONString(), UserHomePageBean::class.java)
                        val myCircleBean = JSON.parseObject(circleDetail.getJSONObject("data").toJSONString(), MyCircleBean::class.java)
                        // 分享人头像
                        bean.shareAvatar = userHomePageBean.avatar
                        // 分享人昵称
                        bean.shareNickName = userHomePageBean.nickname
                        // 标题
                        bean.title = myCircleBean.title
                        // 圖片
                        bean.image = myCircleBean.coverPic
                        withContext(Dispatchers.Main) {
                            if (activity.isFinishing || activity.isDestroyed) return@withContext
                            // 彈出口令分享彈窗
                            CommandSharePopup(activity, bean).showPopupWindow()
                        }
                    }
                } catch (e: Exception){}
            }
        }
    }

    /**
     * 跳转营
     */
    private fun goCamp(activity: Activity, bean: AppCommandBean) {
        // Follows the same flow as goActivity but uses the campaign info, with coverPicture as the
        // image.
        CoroutineScope(Dispatchers.IO).launch {
            val async1 = async {
                getUserHomepage(activity, bean.shareId)
            }

            val async2 = async {
                getCampaignInfo(activity, bean.id)
            }

            val userHomepage = async1.await()
            val campaignInfo = async2.await()

            // Both responses must be non-null, and both status codes must be 1000, before the camp
            // data is read.
            if (userHomepage != null && campaignInfo != null) {
                Logs.loge("AppCommandUtils", JSON.toJSONString(userHomepage.getJSONObject("resultStatus")))
                Logs.loge("AppCommandUtils", JSON.toJSONString(campaignInfo.getJSONObject("resultStatus")))
                try {
                    // 成功
                    if (JSON.parseObject(userHomepage.getJSONObject("resultStatus").toJSONString(), ResultStatusBean::class.java).code == 1000
                        && JSON.parseObject(campaignInfo.getJSONObject("resultStatus").toJSONString(), ResultStatusBean::class.java).code == 1000
                    ) {
                        val userHomePageBean = JSON.parseObject(userHomepage.getJSONObject("data").toJSONString(), UserHomePageBean::class.java)
                        val getDetailBean = JSON.parseObject(campaignInfo.getJSONObject("data").toJSONString(), GetDetailBean::class.java)
                        // 分享人头像
                        bean.shareAvatar = userHomePageBean.avatar
                        // 分享人昵称
                        bean.shareNickName = userHomePageBean.nickname
                        // 标题
                        bean.title = getDetailBean.title
                        // 圖片
                        bean.image = getDetailBean.coverPicture
                        withContext(Dispatchers.Main) {
                            if (activity.isFinishing || activity.isDestroyed) return@withContext
                            // 彈出口令分享彈窗
                            CommandSharePopup(activity, bean).showPopupWindow()
                        }
                    }
                } catch (e: Exception){}
            }
        }
    }

    /**
     * 请求跳转路径
     */
    fun doRequest(activity: Activity, bean: AppCommandBean) {
        // Returns at once, and any popup appears later from the coroutine. An empty or
        // unrecognised fromType starts no request.
        if (bean.fromType.isNotEmpty()) {
            if (bean.fromType == "Camp") {
                goCamp(activity, bean)
            } else if (bean.fromType == "Activity") {
                goActivity(activity, bean)
            } else if (bean.fromType == "Circle") {
                goCircle(activity, bean)
            }
        }
    }

    /**
     * 跳转路径
     */
    fun jumpPath(activity: Activity, bean: AppCommandBean) {
        // Navigates without any network call and uses only fromType, courseType and id. An empty
        // or unrecognised fromType does nothing.
        if (bean.fromType.isNotEmpty()) {
            if (bean.fromType == "Camp") {
                // Only courseType 1 opens showGetDetailActivity; any other value, including the
                // default 0, opens show2680GetDetailActivity. Both receive the id and 2.
                if (bean.courseType == 1) {
                    IntentHelper.showGetDetailActivity(activity, bean.id, 2)
                } else {
                    IntentHelper.show2680GetDetailActivity(activity, bean.id, 2)
                }
            } else if (bean.fromType == "Activity") {
                IntentHelper.showOfflineActivityDetailActivity(activity, bean.id)
            } else if (bean.fromType == "Circle") {
                IntentHelper.showCircleDetailActivity(activity, bean.id)
            }
        }
    }

}
