/*
 * Shows two non-cyclic wheels, hours and minutes, and turns the selected labels back into integers
 * for OnSureClickListener on OK. Each wheel's listener stores its index in hour or min; the OK
 * handler looks the labels up in hours and mins and parses the leading number. Title and cancel
 * only dismiss.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.contrarywind.view.WheelView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.member.adapter.ArrayWheelAdapter
import com.ixtanex.kangarooread.utils.Logs

import razerdp.basepopup.BasePopupWindow

class SelectTimePopup(val context: Context, private val listener: OnSureClickListener) : BasePopupWindow(context) {

    /**
     * These are list indexes, not clock values: hour 0 is the label for 7, so tapping OK without
     * scrolling reports 7 and 0.
     */
    private var hour = 0
    private var min = 0

    /**
     * Each label is digits followed by 时, and the parse on OK depends on that suffix; a label
     * whose prefix is not a number makes toInt throw NumberFormatException.
     */
    val hours = mutableListOf("7时","8时","9时","10时","11时","12时","13时","14时","15时","16时","17时","18时","19时","20时","21时","22时")
    /**
     * Indexes 0 through 59 map to minutes 0 through 59.
     */
    val mins = mutableListOf("0分","1分","2分","3分","4分","5分","6分","7分","8分","9分","10分","11分","12分","13分","14分","15分","16分","17分","18分","19分","20分",
        "21分","22分","23分","24分","25分","26分","27分","28分","29分","30分","31分","32分","33分","34分","35分","36分","37分","38分","39分","40分",
        "41分","42分","43分","44分","45分","46分","47分","48分","49分","50分","51分","52分","53分","54分","55分","56分","57分","58分","59分")

    init {
        setOutSideDismiss(true)
        showWheelView()
        setOnClick()
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.popup_select_time)
    }

    /**
     * 显示选择hour的wheelview
     */

    private fun showWheelView() {
        findViewById<WheelView>(R.id.hour).setCyclic(false)
        findViewById<WheelView>(R.id.hour).adapter = ArrayWheelAdapter(hours)
        findViewById<WheelView>(R.id.hour).setOnItemSelectedListener {
            hour = it
        }

        findViewById<WheelView>(R.id.min).setCyclic(false)
        findViewById<WheelView>(R.id.min).adapter = ArrayWheelAdapter(mins)
        findViewById<WheelView>(R.id.min).setOnItemSelectedListener {
            min = it
        }


    }

    fun showPopupDialog(){
        showPopupWindow()
    }

    private fun setOnClick(){
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            dismiss()
            Logs.loge("debug",hours[hour]+","+mins[min])
            Logs.loge("debug",hours[hour].split("时")[0].toInt().toString()+","+mins[min].split("分")[0].toInt().toString())

            // Example: hour index 3 selects 10时, and splitting on 时 gives 10; min index 5 gives 5
            // the same way.
            listener.onSureClick(
                hours[hour].split("时")[0].toInt(),
                mins[min].split("分")[0].toInt())
        }
    }


    /**
     * 传值接口
     */
    interface OnSureClickListener {
        fun onSureClick(hour: Int, min: Int)
    }
}
