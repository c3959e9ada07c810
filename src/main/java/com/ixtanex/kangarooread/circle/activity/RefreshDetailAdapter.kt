/*
 * Redraws every row of the activity-details list and then closes the activity's progress dialog;
 * the list must already have an adapter.
 */
package com.ixtanex.kangarooread.circle.activity

import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R

//  刷新更新
fun refreshDetailAdapter(activity: CreateOnlineActivityActivity) {
    val rvDetails = activity.findViewById<RecyclerView>(R.id.rv_activity_details)
    rvDetails.adapter!!.notifyDataSetChanged()
    activity.dismissProgressDialog()
}
