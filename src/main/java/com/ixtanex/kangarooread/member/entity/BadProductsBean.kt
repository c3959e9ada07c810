package com.ixtanex.kangarooread.member.entity

/**
 * Each constructor argument seeds a mutable property of the same name, so values can still be
 * changed after construction.
 */
class BadProductsBean constructor(damageType: Int, imgArr: List<String>, productId: Int, productName: String, reportType: Int, userRemark: String) {
    /** 1外包装，2外观(图书或玩具) */
    var reportType = reportType
    /** 包装破损： 1:轻微破损 2:一般破损 3:严重破损 质量问题：4:污渍 5:撕裂或破边 6:掉色 7:开胶 8:页面褶皱 9:断裂 10:破损  */
    var damageType = damageType
    /** 图片地址 */
    var imgArr: List<String> = imgArr
    var productId = productId
    var productName: String = productName
    var userRemark: String = userRemark

}
