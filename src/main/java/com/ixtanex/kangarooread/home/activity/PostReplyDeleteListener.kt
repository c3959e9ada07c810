/*
 * When OK is pressed in the delete confirm dialog, it reads the PostReplyBean at the captured
 * position and passes three values to the activity's three-argument deleteReply: its id, that
 * position and the integer held in the view's tag. Cancel does nothing.
 */
package com.ixtanex.kangarooread.home.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixtanex.kangarooread.creator.entity.PostReplyBean
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

/**
 * 二级评论的回复的删除弹框分发事件
 */
class PostReplyDeleteListener(private val view: View,
                              private val activity: TalkDetailV2Activity,
                              private val adapter: BaseQuickAdapter<*, *>,
                              private val position: Int) : CommonDialogFragment.OnEnterListener {
    override fun onClickOk() {
        Logs.loge("debug", "position:" + view.tag)
        // The tag's text must parse as an Int, or toInt throws.
        activity.deleteReply((adapter.data[position] as PostReplyBean).id, position, view.tag.toString().toInt())
    }

    override fun onClickCancel() {
    }

}
