/*
 * Dialog that shows a class start date and offers two actions, handing both the chosen index and
 * the popup itself to the listener.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClick2Listener
import com.ixtanex.kangarooread.utils.date.DateUtils
import razerdp.basepopup.BasePopupWindow
import android.view.View

class ChangeCourseTimePopup(context: Context, startTime: Long, listener : OnItemClick2Listener) : BasePopupWindow(context) {

    init {
        // startTime is formatted with the pattern yyyy年MM月dd日 and appended after the fixed label.
        findViewById<TextView>(R.id.tv_class_time).text = "本班开课时间   "+DateUtils.getDate2String(startTime,"yyyy年MM月dd日")
        // Neither button dismisses. `this` is the popup, so the listener decides whether and when
        // to close it. Index 0 is the change-time row and 1 the start-now row.
        findViewById<View>(R.id.tv_change_time).setOnClickListener{
            listener.OnItemClick(0,this)
        }

        findViewById<View>(R.id.tv_start_now).setOnClickListener{
            listener.OnItemClick(1,this)
        }



        // The back key does not close this popup.
        setBackPressEnable(false)

    }
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_change_course_time)
    }

}
