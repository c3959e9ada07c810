package com.ixtanex.kangarooread.tab_vip.entity

/**
 * A book in the member's current bag.
 */
class VipBookBean {
    /**
     * Both stay 0 and empty until filled from parsed data.
     */
    var bookId: Int = 0
    var coverPicture: String = ""
}
