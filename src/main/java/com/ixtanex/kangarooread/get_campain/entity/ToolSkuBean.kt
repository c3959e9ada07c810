package com.ixtanex.kangarooread.get_campain.entity

/**
 * 营地工具商品 SKU
 */
class ToolSkuBean {
    var id = 0
    var title = ""
    var imgUrl = ""
    var salePrice = 0.0 //售价
    var quantity = 0 //数量
    var stock = 0 //库存

    /**
     * Zero or negative stock counts as out of stock.
     */
    fun hasStock(): Boolean = stock > 0
}
