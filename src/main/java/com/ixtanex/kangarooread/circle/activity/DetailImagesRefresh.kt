/*
 * Redraws every row of the activity-details list, then dismisses the progress dialog; the list
 * must already have an adapter.
 */
package com.ixtanex.kangarooread.circle.activity

import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R

internal class DetailImagesRefresh(private val activity: CreateCircleActivityActivity) {

    suspend fun invokeSuspend() {
        activity.findViewById<RecyclerView>(R.id.rv_activity_details).adapter!!.notifyDataSetChanged()
        activity.dismissProgressDialog()
    }
}
