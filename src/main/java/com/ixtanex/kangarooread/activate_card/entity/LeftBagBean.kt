/*
 * Plain holder for what is left of a service: time, uses and expiry.
 */
package com.ixtanex.kangarooread.activate_card.entity

class LeftBagBean{
    var serviceId:Int = 0
    var expireTime:String = ""
    var leftServiceDuration:Int = 0  //剩余服务时长
    var leftCount:Int = 0 //剩余服务次数
    var tips:Int = 0
}
