/*
 * Carries only a selection flag, which is false until set.
 */
package com.ixtanex.kangarooread.buy_card.entity

class CardV2Bean {
    var isSelected = false   //用户卡包的领卡激活是特有的
}
