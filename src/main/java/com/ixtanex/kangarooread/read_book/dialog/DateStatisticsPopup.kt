/*
 * Shows a popup with one day's reading minutes from item.dailyRecordBean, where hasPost switches
 * the point marker and the minutes color. Its send-post button always dismisses the popup. Only
 * when no post exists yet does it open ChooseHomeworkTypePopup, whose picked position goes into
 * the params that open the send-post screen.
 */
package com.ixtanex.kangarooread.read_book.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.read_book.entity.DateBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import razerdp.basepopup.BasePopupWindow

class DateStatisticsPopup(private val context: Context, val item: DateBean) : BasePopupWindow(context), View.OnClickListener {
    init {
        // Alpha 00 makes the popup background fully transparent.
        setBackgroundColor(Color.parseColor("#00000000"))
        setPopupGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        // For example, hasPost false shows v_point and colors the minutes #fcca2e, while hasPost
        // true hides it and uses grey #6D6D6C.
        findViewById<View>(R.id.v_point).visibility = if (item.dailyRecordBean.hasPost) View.GONE else View.VISIBLE
        (findViewById<TextView>(R.id.tv_minutes)).text = item.dailyRecordBean.totalClockInMinute.toString()
        (findViewById<TextView>(R.id.tv_minutes)).setTextColor(Color.parseColor(if (item.dailyRecordBean.hasPost) "#6D6D6C" else "#fcca2e"))
        findViewById<View>(R.id.btn_send_post).setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_date)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_send_post) {
            dismiss()
            //发送阅读分享
            if (!item.dailyRecordBean.hasPost) {
                ChooseHomeworkTypePopup(context,object : OnItemClickListener{
                    override fun OnItemClick(position: Int) {
                        // Passes the record id, the minutes, the chosen position and the postId,
                        // along with the fixed values 0 and 13.
                        IntentHelper.showSendPostActivity(IntentHelper.getReadStatisticsPostParams(item.dailyRecordBean.id,
                                item.dailyRecordBean.totalClockInMinute,position,
                                item.dailyRecordBean.postId, 0,
                                13))
                    }

                }).showPopupWindow()
            }
        }
    }


}
