/*
 * Binds each EnlistAssistantBean row: the class name, the time lines, two icons, the status badges
 * and a nested list of rule strings. Badge visibility follows status: 0 or 6 shows tvChecking, -1
 * shows tvDropOut and -5 shows tvNoAuth, so status 3, for example, shows none of them. tvDropOut
 * is the only child registered for clicks, and ClassMonitorHomeActivity answers it with its
 * confirm dialog.
 */
package com.ixtanex.kangarooread.assistant_manager.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.EnlistAssistantBean
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

/**
 * The activity is held only to reach its application context for the nested list's layout manager.
 */
class EnlistAssistantAdapter(private val activity: ClassMonitorHomeActivity, list: MutableList<EnlistAssistantBean>) :
    CommonAdapter<EnlistAssistantBean>(
        R.layout.item_enlist_assistant,
        list
    ) {

    override fun convert(helper: BaseViewHolder, item: EnlistAssistantBean?) {
        if (item != null) {
            helper.setText(R.id.tvClassName, item.className)
                .setText(R.id.tvAddStudentTime, "添加学员时间：${item.addStudentTimeStr}")
                .setText(R.id.tvStudyTime, "督学时间：${item.studyTimeStr}")
                .setImageResource(R.id.icon, item.iconImage)
                .setImageResource(R.id.circleIcon, item.circleIconImage)
                .setGone(R.id.tvChecking, item.status == 0 || item.status == 6)
                .setGone(R.id.tvDropOut, item.status == -1)
                .setGone(R.id.tvNoAuth, item.status == -5)
                .addOnClickListener(R.id.tvDropOut)
            // Each bind gives the row's nested RecyclerView a new layout manager and a new adapter
            // over item.enlistRuleList, so a recycled row never keeps the previous bean's rules.
            helper.getView<RecyclerView>(R.id.rvCount).layoutManager = LinearLayoutManager(activity.applicationContext)
            helper.getView<RecyclerView>(R.id.rvCount).adapter =
                object : CommonAdapter<String>(R.layout.item_enlist_count, item.enlistRuleList) {
                    override fun convert(helper: BaseViewHolder, rule: String?) {
                        if (rule != null) {
                            // the divider is hidden on the last rule row
                            helper.setText(R.id.tvCount, rule)
                                .setGone(R.id.line, helper.adapterPosition != item.enlistRuleList.size - 1)
                        }
                    }
                }
        }
    }
}
