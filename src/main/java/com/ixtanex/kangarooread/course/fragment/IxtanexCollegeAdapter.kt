/*
 * Binds each campaign to a course card showing a cover, title, teacher line, learned badge and a
 * horizontal row of tags. The host fragment is used only to supply the context for the nested
 * list. Every bind gives that list a new tag adapter.
 */
package com.ixtanex.kangarooread.course.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemV2Decoration

class IxtanexCollegeAdapter(private val fragment: IxtanexCollegeFragment, list: MutableList<CampaignBean>) :
        CommonAdapter<CampaignBean>(R.layout.item_ixtanex_college, list) {
    override fun convert(helper: BaseViewHolder, item: CampaignBean?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.iv_cover)
                    .setImageURI(it.coverImageSmall)
            helper.setText(R.id.tv_name, it.title)
                    .setText(R.id.tv_teacher, it.author + " · " + it.authorTitle)
                    .setGone(R.id.tv_teacher, it.author.isNotEmpty() || it.authorTitle.isNotEmpty())
                    .setGone(R.id.tv_has_learn, it.hasLearn)
            val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
            // Rows are recycled, so the layout manager and the 10dp spacing are added only on the
            // first bind. Without the decoration check, each rebind would add another spacing.
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(fragment.context, RecyclerView.HORIZONTAL, false)
            }
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(HorizonLinearItemV2Decoration(0, ConvertUtils.dp2px(10f)))
            }
            // Shows at most the first two tags: five tags show two, and an empty list shows none.
            recyclerView.adapter = object : CommonAdapter<String>(R.layout.item_course_tag, it.tagList.take(2)) {
                override fun convert(helper: BaseViewHolder, item: String?) {
                    item?.apply {
                        helper.setText(R.id.tv_tips, item)
                    }
                }

            }
        }
    }
}
