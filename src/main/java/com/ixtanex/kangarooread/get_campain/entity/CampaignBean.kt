/*
 * Mutable data holder for one campaign entry; every field has a non-null default, so an unfilled
 * instance reads as zeros, false flags and empty strings, except createTime, which starts as "0".
 */
package com.ixtanex.kangarooread.get_campain.entity

import java.util.ArrayList

class CampaignBean {
    var id: Int = 0
    var courseType: Int = 0
    var orderId: Int = 0
    var status: Int = 0
    var displayOrder: Int = 0
    /**
     * The enrollment times and startTime are Long, while createTime and endTime are Strings, so
     * they need conversion before being compared.
     */
    var startEnrollTime: Long = 0
    var endEnrollTime: Long = 0
    var enrollNum: Int = 0
    var haveMemberPrice: Boolean = false
    var haveMemberFree: Boolean = false
    var overTime: Boolean = false
    var hasLearn: Boolean = false
    var haveOrder: Boolean = false
    var haveSubCourse: Boolean = false
    var coverImage: String = ""
    var createTime: String = "0"
    var description: String = ""
    var detailImage: String = ""
    var endTime: String = ""
    var orderCode: String = ""
    /**
     * Prices are kept as strings and must be parsed before any arithmetic.
     */
    var originPrice: String = ""
    var promotionPrice: String = ""
    var rule: String = ""
    var salePrice: String = ""
    var shareImage: String = ""
    var startTime: Long = 0
    var subTitle: String = ""
    var title: String = ""
    var tutor: String = ""
    var coverImageSmall: String = ""

    var authorTitle: String = ""

    var author: String = ""

    var authorImg: String = ""

    var tagList: List<String> = ArrayList()
}
