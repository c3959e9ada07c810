/*
 * Lists member-only courses as cells with cover, title and description, opening a course detail
 * screen on tap.
 */
package com.ixtanex.kangarooread.tab_vip.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.tab_vip.entity.VipCourseBean
import com.ixtanex.kangarooread.utils.IntentHelper

class VipCourseAdapter(private val list: MutableList<VipCourseBean>) : CommonAdapter<VipCourseBean>(R.layout.item_vip_course, list) {
    init {
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as VipCourseBean
            // courseType 1 picks showGetDetailActivity and every other value picks
            // show2680GetDetailActivity. Both get campaignId and 2, where RecentCourseAdapter
            // passes 1.
            if (bean.courseType == 1) {
                IntentHelper.showGetDetailActivity(mContext, bean.campaignId, 2)
            } else {
                IntentHelper.show2680GetDetailActivity(mContext, bean.campaignId, 2)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: VipCourseBean?) {
        item?.run {
            // Only the cover goes through SimpleDraweeView, which loads the URL itself; the text
            // fields use the holder's chained setters.
            helper.getView<SimpleDraweeView>(R.id.sd_cover_img).setImageURI(item.coverImage)
            helper.run {
                setText(R.id.tv_post_title, item.title)
                        .setText(R.id.tv_post_desc, item.description)
            }
        }
    }
}
