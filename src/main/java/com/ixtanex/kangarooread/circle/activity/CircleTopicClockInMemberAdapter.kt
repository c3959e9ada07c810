/*
 * Binds each ClockInBean as one row showing its member count and month label, with a nested
 * vertical list of that entry's members built from infoItemVoList. Each bind creates a new
 * ClockInMemberInfoAdapter and click listener for the inner list, so recycled rows show the
 * current entry's members. Tapping a member opens that user's home screen.
 */
package com.ixtanex.kangarooread.circle.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.circle.entity.ClockInBean
import com.ixtanex.kangarooread.circle.entity.ClockInItemBean
import com.ixtanex.kangarooread.utils.IntentHelper

class CircleTopicClockInMemberAdapter(private val activity: CircleTopicClockInMemberActivity, list: List<ClockInBean>) : CommonAdapter<ClockInBean>(R.layout.item_topic_clockin_member, list) {
    override fun convert(helper: BaseViewHolder, item: ClockInBean?) {
        item?.let {
            // The count is converted to a string so setText treats it as text rather than a
            // resource id.
            helper.setText(R.id.tv_count, it.clockInMemberCount.toString())
                    .setText(R.id.tv_date, it.monthDes)

            // Recycled holders keep their layout manager, so it is created only once for each
            // inner RecyclerView.
            if (helper.getView<RecyclerView>(R.id.rv_member).layoutManager == null) {
                helper.getView<RecyclerView>(R.id.rv_member)
                        .layoutManager = LinearLayoutManager(activity.applicationContext)
            }
            helper.getView<RecyclerView>(R.id.rv_member).adapter = ClockInMemberInfoAdapter(it.infoItemVoList)
            // The adapter just set is read back and cast to CommonAdapter to attach the listener;
            // position indexes that inner adapter's data.
            helper.getView<RecyclerView>(R.id.rv_member).adapter.let { adapter: RecyclerView.Adapter<*>? ->
                (adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
                    val item = adapter.data[position] as ClockInItemBean
                    IntentHelper.showUserHomeV2Activity(activity.applicationContext, item.userId)
                }
            }

        }

    }
}
