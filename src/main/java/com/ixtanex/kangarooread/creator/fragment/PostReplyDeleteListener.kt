/*
 * Dialog confirm handler that deletes a post reply, passing its id, list position and the view's
 * tag to the detail fragment.
 */
package com.ixtanex.kangarooread.creator.fragment

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixtanex.kangarooread.creator.entity.PostReplyBean
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

internal class PostReplyDeleteListener(private val view: View, private val fragment: CreatorDetailFragment, private val adapter: BaseQuickAdapter<*, *>, private val position: Int) : CommonDialogFragment.OnEnterListener {
    override fun onClickOk() {
        Logs.loge("debug", "position:" + view.tag)

        val postReplyBean = adapter.data[position] as PostReplyBean
        // The view's tag must be text that parses as an Int, or toInt throws.
        fragment.deleteReply(postReplyBean.id, position, view.tag.toString().toInt())
    }

    override fun onClickCancel() {}
}
