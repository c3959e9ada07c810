/*
 * Binds each TeacherClassBean row of the teacher class list: the class name, role and student
 * count, the two time lines, and a header colour and label chosen by status. Status 1 gives the
 * enrolling label on bg_63c5e5 and status 2 the not-yet-enrolling label on bg_dedede. Every other
 * value falls to the in-course label on bg_ffbd34.
 */
package com.ixtanex.kangarooread.assistant_manager.activity

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.TeacherClassBean
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class ClassMonitorTeacherClassAdapter(list: MutableList<TeacherClassBean>) :
    CommonAdapter<TeacherClassBean>(
        R.layout.item_class_info,
        list
    ) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: TeacherClassBean?) {
        // A null item leaves the recycled row exactly as it was last bound.
        if (item != null) {
            // setGone shows the view when its flag is true, so the add-student time line appears
            // for every status except 3. For example, status 3 renders the in-course label with no
            // add-student time.
            helper.setText(R.id.tv_class_name, item.className)
                .setText(R.id.tv_camp_desc, "身份：${item.roleName}  ｜  学员数：${item.studentNum}人")
                .setText(R.id.tv_add_student_time, "添加学员时间：${item.addStudentTimeStr}")
                .setText(R.id.tv_study_time, "督学时间：${item.studyTimeStr}")
                .setBackgroundRes(
                    R.id.rl_top, when (item.status) {
                        1 -> {
                            R.drawable.bg_63c5e5_top_7dp
                        }
                        2 -> {
                            R.drawable.bg_dedede_top_7dp
                        }
                        else -> {
                            R.drawable.bg_ffbd34_top_7dp
                        }
                    }
                )
                .setGone(R.id.tv_add_student_time, item.status != 3)
                .setText(
                    R.id.tv_status, when (item.status) {
                        1 -> {
                            "报名中"
                        }
                        2 -> {
                            "未开始报名"
                        }
                        else -> {
                            "课程中"
                        }
                    }
                )
        }
    }
}
