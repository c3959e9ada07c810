package com.ixtanex.kangarooread.tab_vip.entity

/**
 * Defaults to no device and an empty record list, so an absent section shows nothing.
 */
class VipAccompanyBean {
    /**
     * showDevice : 是否显示设备管理进入 true 显示  false 不显示
     * deviceImg : 设备图片
     * deviceNickname : 设备昵称
     * online : true 设备在线 false 设备离线
     * bindDevice : true 已绑定 false 未绑定
     * accompanyPostList : 陪伴记录列表
     */

    var showDevice: Boolean=false
    var deviceImg: String =""
    var deviceNickname: String=""
    var online: Boolean=false
    var bindDevice: Boolean=false
    var accompanyPostList: MutableList<VipAccompanyPostBean> = ArrayList()


}
