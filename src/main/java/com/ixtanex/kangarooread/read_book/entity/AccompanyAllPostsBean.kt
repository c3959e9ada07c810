/*
 * Holds one batch of accompany timeline groups with a nextTime value.
 */
package com.ixtanex.kangarooread.read_book.entity

class AccompanyAllPostsBean {
    var nextTime: Long = 0

    var allAccompanyPartnerVos: MutableList<AccompanyTimelineBean> = ArrayList()
}
