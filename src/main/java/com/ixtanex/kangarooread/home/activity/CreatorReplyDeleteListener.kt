/*
 * When OK is pressed in the delete confirm dialog, it reads the CreatorReplyBean at the position
 * captured at construction and asks the activity to delete it by id and position. Cancel does
 * nothing.
 */
package com.ixtanex.kangarooread.home.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixtanex.kangarooread.creator.entity.CreatorReplyBean
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

/**
 * 一级评论的删除弹框分发事件
 */
class CreatorReplyDeleteListener(private val activity: TalkDetailV2Activity,
                                 private val adapter: BaseQuickAdapter<*, *>,
                                 private val position: Int) : CommonDialogFragment.OnEnterListener {
    override fun onClickOk() {
        activity.deleteReply((adapter.data[position] as CreatorReplyBean).id, position)
    }

    override fun onClickCancel() {
    }

}
