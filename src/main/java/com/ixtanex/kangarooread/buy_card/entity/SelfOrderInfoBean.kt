package com.ixtanex.kangarooread.buy_card.entity

//送货上门时用于存放订单配送信息
class SelfOrderInfoBean {
    var contactUserInfo: String = "" //用户收货人联系电话
    var contactAddress: String = ""  //用户收货地址详细信息
    /**
     * money is a string that defaults to "0", not empty.
     */
    var money: String = "0"       //用户订单运费
    var sendPro: String = ""   //用户收货省份
    var sendCity: String = ""  //用户收货市或县
}
