/*
 * Shows sections of past excellent work, each with a title, a "more" button and its own nested
 * list. On every bind, convert builds a new inner adapter: the comment adapter when mType is 1,
 * and the homework adapter otherwise. The click handler set in init uses the same mType test to
 * open the matching full list for courseId.
 */
package com.ixtanex.kangarooread.get_campain.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.PreviousExcellentBean
import com.ixtanex.kangarooread.utils.IntentHelper

class PreviousExcellentHomeworkAdapter(private val courseId: Int) : CommonAdapter<PreviousExcellentBean>(
    R.layout.item_previous_excellent_homework,
    ArrayList()
) {
    init {
        onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_more -> {
                    // Casts the clicked row's data, so every item in this adapter must be a
                    // PreviousExcellentBean.
                    if ((adapter.data[position] as PreviousExcellentBean).mType == 1) {
                        IntentHelper.showExcellentCommentListActivity(mContext, courseId)
                    } else {
                        IntentHelper.showExcellentHomeworkListActivity(mContext, courseId)
                    }
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: PreviousExcellentBean?) {
        if (item == null) return
        helper
            .setText(R.id.tv_title,item.titleString)
            .addOnClickListener(R.id.tv_more)
        val recyclerView = helper.getView<RecyclerView>(R.id.previous_excellent_homework_rv)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // With nested scrolling off, the inner list does not take over scroll gestures from the
        // outer list.
        recyclerView.isNestedScrollingEnabled = false
        if (item.mType == 1) {
            recyclerView.adapter = ExcellentCommentAdapter(item.mList,false)
        } else {
            recyclerView.adapter = ExcellentHomeworkAdapter(item.mList)
        }
    }
}
