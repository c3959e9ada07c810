/*
 * Binds each StudentStudyBean to a row of a vertical timeline made of text fields, a homework
 * entry and an oval marker with a connector line below it. ll_homework is registered for child
 * clicks so the hosting fragment's listener can open the homework screen.
 */
package com.ixtanex.kangarooread.assistant_manager.fragment

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.StudentStudyBean
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

internal class StudySituationAdapter(list: MutableList<StudentStudyBean>) : CommonAdapter<StudentStudyBean>(R.layout.item_study_situation, list) {

    override fun convert(helper: BaseViewHolder, item: StudentStudyBean?) {

        if (item != null) {
            helper.setText(R.id.tv_camp_name, item.className)
                    .setText(R.id.tv_camp_time, "上课时间：${item.classTimeStr}")
                    .setText(R.id.tv_study_count, item.studyStatusStr)
                    .setGone(R.id.ll_homework, (item.classType == 1 || item.classType == 2 || item.classType == 3) && item.studyStatusStr.isNotEmpty())
                    .setBackgroundRes(R.id.outside, if (item.hasStart) R.drawable.oval_fff8ea else R.drawable.oval_f7f7f7)
                    .setBackgroundRes(R.id.inside, if (item.hasStart) R.drawable.oval_orange else R.drawable.oval_cacaca)
                    .setGone(R.id.dash_line, !item.hasStart && helper.adapterPosition != data.size - 1 + headerViewsCount)
                    .setGone(R.id.solid_line, item.hasStart && helper.adapterPosition != data.size - 1 + headerViewsCount)
                    .addOnClickListener(R.id.ll_homework)
        }

    }
}
