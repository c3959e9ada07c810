/*
 * Dialog confirm handler that deletes a creator reply: on OK it hands the reply's id and list
 * position to the detail fragment, and cancel does nothing.
 */
package com.ixtanex.kangarooread.creator.fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixtanex.kangarooread.creator.entity.CreatorReplyBean
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

internal class CreatorReplyDeleteListener(private val fragment: CreatorDetailFragment, private val adapter: BaseQuickAdapter<*, *>, private val position: Int) : CommonDialogFragment.OnEnterListener {

    override fun onClickOk() {
        // The position is read when OK is pressed, so the item there must still be a
        // CreatorReplyBean or the cast throws.
        val creatorReplyBean = adapter.data[position] as CreatorReplyBean
        fragment.deleteReply(creatorReplyBean.id, position)
    }

    override fun onClickCancel() {}
}
