package com.ixtanex.kangarooread.member.entity

class NewServiceSubscribeBean {
    var avatar:String = ""//用户头像
    var nickname:String = ""//用户昵称
    /**
     * Starts at 0 until a value is assigned.
     */
    var leftCount = 0//表卡的剩余次数
    /**
     * The same timestamp is shown as the renewal time when showRenewTime is true.
     */
    var expirationTime:Long = 0//过期时间,如果showRenewTime为true的话，显示此时间为续费时间
    var serviceStatus = 0//当前状态 mp_service
    var showRenewTime = false//是否显示"续费时间"
    var rights:MutableList<DeviceStatusBean> = mutableListOf()//我的权益
    var showAutoPayBtn = false//true: 显示 false：不显示
    var btnTitle = ""//按钮文案
    var nextPayTime:Long = 0//下次支付时间
    var autoPayTitle = ""//标题
    var serviceDesc = ""//服务描述信息
}
