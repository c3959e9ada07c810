/*
 * View contract through which a card shop screen receives a possibly null list of card activity
 * entries.
 */
package com.ixtanex.kangarooread.buy_card.view

import com.ixtanex.kangarooread.base.base_mvp.base_view.BaseView
import com.ixtanex.kangarooread.buy_card.entity.CardActivityBean

interface CardShopView : BaseView {
    fun setCardShop(pData: List<CardActivityBean>?)
}
