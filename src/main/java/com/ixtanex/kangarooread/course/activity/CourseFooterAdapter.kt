/*
 * Binds a course card in the footer grid: cover, title and instructor always, then a subtitle and
 * tag chosen by the course's status and qualification text.
 */
package com.ixtanex.kangarooread.course.activity

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.course.entity.CourseBean
import com.ixtanex.kangarooread.utils.date.DateUtils

class CourseFooterAdapter(list: MutableList<CourseBean>): CommonAdapter<CourseBean>(R.layout.item_course_child_v2, list) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, it: CourseBean?) {

        it?.let {
            helper.getView<SimpleDraweeView>(R.id.iv_cover).setImageURI(it.image)

            helper.setText(R.id.tv_title,it.name)
                    .setText(R.id.tv_instructor,"讲师："+it.author)
                    .setText(R.id.tv_course_duration,if(it.status == 5){
                        DateUtils.getDate2String(it.startTime,"MM月dd日开课")
                    }else{
                        it.number.toString()+"人学习"
                    })
                    .setGone(R.id.tv_tag, it.status == 5 || (it.status == 10 && it.qualificationText.isNotEmpty()))
                    .setText(R.id.tv_tag,if(it.status == 10 && it.qualificationText.isNotEmpty()){
                        it.qualificationText
                    }else{
                        "预告"
                    })
                    .setBackgroundRes(R.id.tv_tag,if(it.status == 10 && it.qualificationText.isNotEmpty()){
                        R.drawable.tag_course_experience
                    }else{
                        R.drawable.tag_course_unstart
                    })
        }
    }
}
