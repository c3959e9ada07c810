/*
 * Binds each CourseBean into a row of the full course list, loading its image and switching views
 * on or off by the course's status code.
 */
package com.ixtanex.kangarooread.course.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.course.entity.CourseBean

class CourseAllAdapter(list: MutableList<CourseBean>): CommonAdapter<CourseBean>(R.layout.item_course_all_list, list) {
    override fun convert(helper: BaseViewHolder, item: CourseBean?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.simpleDraweeView).setImageURI(it.image)
            // Status 0 drives the mask background, mask text and lock icon, 1 the header status
            // row and 2 the complete button; any other status passes false for all five.
            helper.setGone(R.id.bg_mask,it.status == 0)
                    .setGone(R.id.tv_mask,it.status == 0)
                    .setText(R.id.tv_title,it.name)
                    .setGone(R.id.rl_header_status,it.status == 1)
                    .setGone(R.id.btn_complete,it.status == 2)
                    .setGone(R.id.ic_lock,it.status == 0)
        }

    }
}
