/*
 * Mutable holder describing an activity: timing, enrollment, location, prices, status and
 * teachers. Every property starts empty, zero or as an empty list, never null.
 */
package com.ixtanex.kangarooread.circle.entity

class CreateActivityResultBean {
    var activityTime = ""
    var address = ""
    var city = ""
    var county = ""
    var circleId = 0
    var circleTopicId = 0
    var coverPic = ""
    var description = ""
    var detailImageUrlList: List<String> = ArrayList()
    var endEnrollTime = ""
    var latitude = 0.0
    var longitude = 0.0
    var enrollRule = ""
    /**
     * Held as a String unlike the other counts, so numeric use needs parsing; the empty default
     * won't parse.
     */
    var maxEnrollNum = ""
    var memberPrice = 0f
    var name = ""
    var organizationId = 0
    var province = ""
    var qrCodeImageUrl = ""
    var remark = ""
    var salePrice = 0f
    var startEnrollTime = ""
    var status = 0
    var type = 0
    var organizationTitle = ""
    var teacherUserIdList: List<ActivityTeacherBean> = ArrayList()
    var activityStopTime = ""
}
