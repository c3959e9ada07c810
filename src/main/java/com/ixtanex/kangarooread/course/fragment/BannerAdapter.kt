/*
 * Binds each course banner into a horizontal row, loading cover and author images and choosing per
 * item which spacer and which info block to show. Edge spacing depends on the item's position, and
 * the info block depends on the item's redirect type.
 */
package com.ixtanex.kangarooread.course.fragment

import android.view.View
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.course.entity.CourseBannerBean
import com.ixtanex.kangarooread.utils.AppUtil

class BannerAdapter(list: List<CourseBannerBean>) : CommonAdapter<CourseBannerBean>(R.layout.fragment_course_banner, list) {
    override fun convert(helper: BaseViewHolder, item: CourseBannerBean?) {
        if (item != null) {
            // The last item's right spacer is sized to 15dp and every other item's to 10dp, so the
            // row ends with a wider margin than the gaps between cards.
            AppUtil.resizeView(helper.getView<View>(R.id.right), ConvertUtils.dp2px((if (helper.adapterPosition == data.size - 1) 15f else 10f)), -1)
            helper.getView<SimpleDraweeView>(R.id.sd_cover_img).setImageURI(item.img)
            if (item.authorImg.isNotEmpty()) {
                helper.getView<SimpleDraweeView>(R.id.sd_avatar).setImageURI(item.authorImg)
            } else {
                // With an empty author image URL, the avatar falls back to the local no_data
                // resource instead of keeping a recycled image.
                helper.getView<SimpleDraweeView>(R.id.sd_avatar).setActualImageResource(R.mipmap.no_data)
            }
            // The boolean given to setGone is whether the view stays visible. So the left spacer
            // appears only on the first item, redirectType 2 shows the author block, and
            // redirectType 1 shows the lesson count.
            helper.setGone(R.id.left, helper.adapterPosition == 0)
                    .setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_teacher_name, item.description)
                    .setGone(R.id.fl_author_layout, item.redirectType == 2)
                    .setGone(R.id.tv_count, item.redirectType == 1)
                    .setText(R.id.tv_count, "共" + item.campNum + "节课")
                    .setText(R.id.tv_name, item.author)
        }
    }
}
