/*
 * Offers a two-item non-cyclic wheel in popup_select_sex and reports the selected index to
 * OnSureClickListener on OK; title and cancel only dismiss. The wheel listener writes sex, and OK
 * reads it after dismissing.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.contrarywind.view.WheelView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.member.adapter.ArrayWheelAdapter

import razerdp.basepopup.BasePopupWindow

class SelectSexPopup(val context: Context, private val listener: OnSureClickListener) : BasePopupWindow(context) {

    /**
     * Stays 0, the first item, until the wheel is scrolled, so tapping OK without scrolling
     * reports index 0.
     */
    private var sex = 0

    init {
        setOutSideDismiss(true)
        showWheelView()
        setOnClick()
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.popup_select_sex)
    }

    fun showPopupDialog(){
        showPopupWindow()
    }

    /**
     * 显示性别的wheelview
     */

    private fun showWheelView() {
        findViewById<WheelView>(R.id.wheelview).setCyclic(false)
        // Order matters: positions 0 and 1 of this list are the values passed to onSureClick.
        val list = mutableListOf("小王子","小公主")
        findViewById<WheelView>(R.id.wheelview).adapter = ArrayWheelAdapter(list)
        findViewById<WheelView>(R.id.wheelview).setOnItemSelectedListener {
            sex = it
        }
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
            listener.onSureClick(sex)
        }
    }


    /**
     * 传值接口
     */
    interface OnSureClickListener {
        /**
         * index is the wheel position, 0 or 1.
         */
        fun onSureClick(index: Int)
    }
}
