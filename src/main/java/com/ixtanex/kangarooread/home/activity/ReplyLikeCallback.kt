/*
 * Mirrors the result of a like request for a reply in local state. A non-null result flips myLiked
 * on the CreatorReplyBean or PostReplyBean and moves its like count, and then the row is redrawn.
 * A failure with a status shows the server's message.
 */
package com.ixtanex.kangarooread.home.activity

import com.ixtanex.kangarooread.creator.entity.CreatorReplyBean
import com.ixtanex.kangarooread.creator.entity.PostReplyBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

/**
 * 点赞回复的点击分发事件
 */
class ReplyLikeCallback(private val bean: Any,
                        private val activity: TalkDetailV2Activity,
                        private val position: Int)
    : RequestHelper.OnDataBack<Boolean> {

    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
        if (pData != null) {
            when (bean) {
                is CreatorReplyBean -> {
                    bean.myLiked = !bean.myLiked
                    // The count goes up by one when the reply is now liked and down by one when it
                    // is unliked, never below zero. For example, 5 becomes 6 or 4, and 0 stays 0
                    // when unliked.
                    bean.postReplyLikeCount = if (bean.myLiked) bean.postReplyLikeCount + 1 else
                        if (bean.postReplyLikeCount > 0) bean.postReplyLikeCount - 1 else 0
                }
                is PostReplyBean -> {
                    bean.myLiked = !bean.myLiked
                    bean.postReplyLikeCount = if (bean.myLiked) bean.postReplyLikeCount + 1 else
                        if (bean.postReplyLikeCount > 0) bean.postReplyLikeCount - 1 else 0
                }
            }
            // Adapter rows include header views, so the data index is shifted by
            // headerLayoutCount. With one header, position 2 refreshes adapter row 3.
            activity.adapter.notifyItemChanged(position + activity.adapter.headerLayoutCount)
        }
    }

    override fun onFail(resultStatus: ResultStatusBean?) {
        if (resultStatus != null) {
            AppUtil.showShort(resultStatus.message)
        }
    }
}
