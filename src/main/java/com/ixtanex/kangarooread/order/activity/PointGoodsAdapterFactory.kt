/*
 * Supplies a new PointGoodsAdapter over an empty list on each call.
 */
package com.ixtanex.kangarooread.order.activity

internal object PointGoodsAdapterFactory : () -> PointGoodsAdapter {
    override fun invoke(): PointGoodsAdapter {
        return PointGoodsAdapter(mutableListOf())
    }

}
