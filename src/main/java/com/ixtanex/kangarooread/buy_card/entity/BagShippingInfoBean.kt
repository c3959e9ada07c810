/*
 * Pairs forward and reverse shipping info, each starting as a new instance.
 */
package com.ixtanex.kangarooread.buy_card.entity

class BagShippingInfoBean {
    var forwardShippingInfo: ShippingInfoBean = ShippingInfoBean()
    var reverseShippingInfo: ShippingInfoBean = ShippingInfoBean()
}
