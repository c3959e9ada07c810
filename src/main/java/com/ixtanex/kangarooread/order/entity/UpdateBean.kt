package com.ixtanex.kangarooread.order.entity

/**
 * desc: 检测更新返回实体类
 */
class UpdateBean {
    /**
     * Both version fields default to 0 until a response is assigned.
     */
    var lastForceUpdateVersion = 0 //最新强制最小版本号 versionCode
    var versionCode = 0 //最新版本号
    var versionName = "" //最新版本名称
    var url = "" //下载url
    var versionInfo: List<String> = mutableListOf() // 版本更新信息
    var isForceUpdate = false //是否强制更新
}
