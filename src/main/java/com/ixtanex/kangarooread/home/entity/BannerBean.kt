/*
 * Carries one banner's display, media and redirect data. Every field defaults to an empty string
 * or 0, so unfilled fields are never null.
 */
package com.ixtanex.kangarooread.home.entity

import java.io.Serializable

/**
 * Because the class is Serializable, any field added here must also be serializable; all current
 * fields are String or Int.
 */
class BannerBean : Serializable {

    var displayOrder = 0//banner排序值
    var id = 0//bannerId
    var merchantId = 0//商户ID
    var name: String = ""//banner名称
    var poster: String = ""//banner图片路径
    var redirectType = 0//跳转类型
    var redirectUrl: String = ""//跳转链接
    var role = 0//角色标签
    var type = 0//banner类型：1.长读 2.短读
    var videoUrl: String = ""//banner视频路径
    var icon: String = ""
    var status: Int = 0//banner状态：1.发布，0.草稿
    var tagContent: String = ""
    var coverImg = ""
    var image: String = ""
    var source = ""

    /*---短读专用---*/
    var tag: String = ""
    var title: String = ""
    var desc: String = ""

    /**
     * The output stops at tagContent, so coverImg, image, source, tag, title and desc never appear
     * in it.
     */
    override fun toString(): String {
        return "BannerBean(displayOrder=$displayOrder, id=$id, merchantId=$merchantId, name='$name', poster='$poster', redirectType=$redirectType, redirectUrl='$redirectUrl', role=$role, type=$type, videoUrl='$videoUrl', icon='$icon', status=$status, tagContent='$tagContent')"
    }


}
