/*
 * Supplies a new BuyBookAdapter over an empty list on each call.
 */
package com.ixtanex.kangarooread.order.activity

internal object BuyBookAdapterFactory : () -> BuyBookAdapter {
    override fun invoke(): BuyBookAdapter {
        return BuyBookAdapter(mutableListOf())
    }

}
