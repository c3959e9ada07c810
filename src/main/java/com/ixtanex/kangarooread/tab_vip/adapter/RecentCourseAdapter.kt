/*
 * Lists recent courses as cover-and-title cells, opening a course detail screen on tap.
 */
package com.ixtanex.kangarooread.tab_vip.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.tab_vip.entity.VipCourseBean
import com.ixtanex.kangarooread.utils.IntentHelper

class RecentCourseAdapter(private val list: MutableList<VipCourseBean>) : CommonAdapter<VipCourseBean>(R.layout.item_recent_course, list) {
    init {
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as VipCourseBean
            // The handler reads the tapped course from the adapter's current data. courseType 1
            // opens showGetDetailActivity and any other value opens show2680GetDetailActivity.
            // Both get campaignId and a third argument of 1, where VipCourseAdapter passes 2.
            if (bean.courseType == 1) {
                IntentHelper.showGetDetailActivity(mContext, bean.campaignId, 1)
            } else {
                IntentHelper.show2680GetDetailActivity(mContext, bean.campaignId, 1)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: VipCourseBean?) {
        item?.run {
            helper.getView<SimpleDraweeView>(R.id.sd_cover_img).setImageURI(item.coverImage)
            helper.run {
                setText(R.id.tv_post_title, item.title)
            }
        }
    }
}
