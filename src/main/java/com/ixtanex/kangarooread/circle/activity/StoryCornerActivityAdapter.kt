/*
 * Binds one ActivityBean into a row of the activity list inside StoryCornerDetailActivity's
 * header. Image, title, city, date and price come from the item. The price and distance labels are
 * shown or hidden from the owning activity's current type. So the activity must set type before
 * giving this adapter new data.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.ActivityBean
import com.ixtanex.kangarooread.utils.AppUtil

class StoryCornerActivityAdapter(private val activity: StoryCornerDetailActivity, listAdapter: MutableList<ActivityBean>) : CommonAdapter<ActivityBean>(R.layout.item_activity, listAdapter) {
    override fun convert(helper: BaseViewHolder, item: ActivityBean?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.image).setImageURI(it.image)
            helper.setGone(R.id.tag_iv, false)
                    ?.setGone(R.id.tv_join, activity.type == StoryCornerDetailActivity.TYPE.RECENT)
                    ?.setText(R.id.tv_join, when {
                        // Branch order sets priority: a finished activity shows its ended text
                        // even if enrollment also ended, and a price or free label appears only
                        // while both are still open.
                        it.activityFinish -> "活动已结束"
                        it.enrollFinish -> "报名已结束"
                        it.payAmount == 0f -> "免费"
                        else -> "¥${AppUtil.subZeroAndDot(it.payAmount.toString())}"
                    }
                    )
                    ?.setTextColor(R.id.tv_join, if (it.activityFinish || it.enrollFinish) Color.parseColor("#999999") else Color.parseColor("#FFBD34"))
                    ?.setText(R.id.tv_city, it.city)
                    ?.setGone(R.id.tv_city, false)
                    ?.setText(R.id.title, it.title)
                    ?.setText(R.id.tv_date, it.timeStr)
                    ?.setText(R.id.tv_km, "距我${it.distance}")
                    ?.setGone(R.id.tv_km, activity.type == StoryCornerDetailActivity.TYPE.RECENT)
        }
    }
}
