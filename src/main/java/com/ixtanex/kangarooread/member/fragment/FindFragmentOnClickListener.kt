/*
 * Handles an item click at a given position by building post parameters from 1 and that position,
 * then opening the send-post activity with them.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener

internal class FindFragmentOnClickListener : OnItemClickListener {
    override fun OnItemClick(position: Int) {
        IntentHelper.showSendPostActivity(
            IntentHelper.getPostParams(
                1,
                position
            )
        )
    }
}
