package com.ixtanex.kangarooread.buy_card.entity

//是否需要返回实体卡
class DeviceReturnBean  {
     var needReturnDevice:Boolean = false //非必须
     var coverPicture : String = ""  //封面
     var saleTitle : String = ""   //描述
}
