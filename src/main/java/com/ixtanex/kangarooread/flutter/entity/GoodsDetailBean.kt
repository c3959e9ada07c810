/*
 * Wraps a single item point id, which stays zero until set.
 */
package com.ixtanex.kangarooread.flutter.entity

class GoodsDetailBean {
    var itemPointId = 0
}
