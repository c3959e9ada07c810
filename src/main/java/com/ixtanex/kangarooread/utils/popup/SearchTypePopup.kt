/*
 * Shows a transparent two-option popup whose labels depend on type, and reports the tapped row to
 * an OnBtnClickListener. Callbacks follow row position, not label: onType1Click always means the
 * first row, whatever text that row shows.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.ixtanex.kangarooread.R

import razerdp.basepopup.BasePopupWindow

class SearchTypePopup(val context: Context, val type: Int, private val listener: OnBtnClickListener) : BasePopupWindow(context),
    View.OnClickListener {

    init{
        setBackgroundColor(Color.parseColor("#00000000"))
        setOffsetY(35)
        setPopupGravity(Gravity.CENTER)
        // type 1 gives one label order; any other value, such as 0 or 2, gives the swapped order.
        if(type == 1){
            findViewById<TextView>(R.id.tv_search_type_1).text = "热度"
            findViewById<TextView>(R.id.tv_search_type_2).text = "新书"
        }else{
            findViewById<TextView>(R.id.tv_search_type_1).text = "新书"
            findViewById<TextView>(R.id.tv_search_type_2).text = "热度"
        }
        findViewById<View>(R.id.ll_search_type_1).setOnClickListener(this)
        findViewById<View>(R.id.ll_search_type_2).setOnClickListener(this)
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.popup_search_type)
    }

    /**
     * The popup is dismissed before the listener is called; a null view or any other id does
     * nothing.
     */
    override fun onClick(v: View?) {
        v?.apply {
            when(id){
                R.id.ll_search_type_1 ->{
                    dismiss()
                    listener.onType1Click()
                }
                R.id.ll_search_type_2 ->{
                    dismiss()
                    listener.onType2Click()
                }
            }
        }
    }

    interface OnBtnClickListener {
        fun onType1Click()
        fun onType2Click()
    }
}
