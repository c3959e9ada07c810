/*
 * Groups PostBean items under a numeric type and derives a display title from that type.
 */
package com.ixtanex.kangarooread.get_campain.entity

import com.ixtanex.kangarooread.home.entity.PostBean

class PreviousExcellentBean {
    var mType: Int = 0//1~优秀学员评价，2~优秀作业
    var mList: List<PostBean> = ArrayList()

    /**
     * Recomputed on each read; any mType other than 1 or 2, including the default 0, yields an
     * empty string.
     */
    val titleString: String get() {
        var title = ""
        when (mType) {
            1 -> title = "优秀学员评价"
            2 -> title = "优秀作业"
        }
        return title
    }
}
