package com.ixtanex.kangarooread.buy_card.entity

/*
 * 某个项目下的活动信息，包含活动本身的属性和对应的卡信息
 */
class CardActivityBean {
    var id = 0
    var type = "" //活动类型 sale 普通活动， coupon 代金劵
    var name = ""
    /**
     * Only the end time and price of each stage are used for display; defaults to an empty list so
     * callers never see null.
     */
    var stages: List<StageBean> = ArrayList();  //活动的周期列表，进行真正展示的是只用到结束时间和价格
    var coverImg: String = ""  //短视频的封面
    var cardPurchaseVo: CardPurchaseVo = CardPurchaseVo()  //购买注意事项相关
    var totalStock = 0     //总库存
    var saleStock = 0      //售卖库存

    var startTimeMill: Long = 0L // 活动开始时间
    var endTimeMill: Long = 0L    //活动结束时间
    var cardVo: CardVo = CardVo()   //活动对应的卡信息
    var status:Int = 0 //活动状态
    var totalLimit: Int = 0   //总数
    var allowLimit: Int = 0  //限购数量
    /**
     * 0 means bought by the user; 1 means gifted by someone else or opened for a large client.
     */
    var buyType:Int =0 //0是自己买的，1是别人赠送的或者大客户开通的
    var isSelected = false //可操作的代金券状态

    //vip卡活动
    var serviceRights:List<String> = mutableListOf()
}
