/*
 * Fills the recommended course list rows from campaign items. Each row gets a cover, title,
 * prices, member badges, an author line and an update time. The type given to the constructor only
 * decides whether the update time is shown.
 */
package com.ixtanex.kangarooread.course.adapter

import android.graphics.Paint
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.date.DateUtils

class CourseAdapter(private val type: Int) :
    CommonAdapter<CampaignBean>(R.layout.item_recommend_course, ArrayList<CampaignBean>()) {


    override fun convert(helper: BaseViewHolder, item: CampaignBean?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.image).setImageURI(it.coverImageSmall)
            // The flag is set on every bind because view holders are reused.
            helper.getView<TextView>(R.id.tv_old_price).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG //文字上加一根直线

            // setGone shows a view when its flag is true. For a member-free item, the original
            // price and the free badge show and the sale price is hidden. For an item with neither
            // member flag, only the sale price shows.
            helper.setText(R.id.title, it.title)
                .setText(R.id.tv_price, "¥" + AppUtil.subZeroAndDot(it.salePrice))
                .setText(R.id.tv_old_price, "原价:¥" + AppUtil.subZeroAndDot(it.originPrice))
                .setGone(R.id.tv_old_price, it.haveMemberPrice || it.haveMemberFree)
                .setGone(R.id.iv_free, it.haveMemberFree)
                .setGone(R.id.iv_vip,it.haveMemberPrice)
                .setGone(R.id.tv_price,!it.haveMemberFree)
                .setText(R.id.tv_author,it.author + " · " + it.authorTitle)
                .setGone(R.id.tv_author,  it.author.length > 0 || it.authorTitle.length > 0)
                .setGone(R.id.tv_update_time,type == 2)
                .setText(R.id.tv_update_time,  if (helper.adapterPosition == 0) "最近更新" else DateUtils.getDate2String(it.startTime,"yyyy-MM-dd"))
        }
    }


}
