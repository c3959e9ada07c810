/*
 * Sets the activity's isShowAll to true only for position 0 and to false for any other position,
 * then calls setPostVisible.
 */
package com.ixtanex.kangarooread.home.activity

import com.ixtanex.kangarooread.utils.OnItemClickListener

class HeaderItemClickListener(private val activity: TalkDetailV2Activity) : OnItemClickListener {
    override fun OnItemClick(position: Int) {
        activity.isShowAll = position == 0
        activity.setPostVisible()
    }
}
