/*
 * Lets the user pick one entry of ageList on a non-cyclic wheel and reports the chosen index to
 * the OnItemClickListener when OK is tapped. init first computes the start index, then builds the
 * wheel, then wires the buttons; the wheel's selection listener keeps position current so that OK
 * reads it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.contrarywind.view.WheelView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.member.adapter.ArrayWheelAdapter
import com.ixtanex.kangarooread.utils.OnItemClickListener

import razerdp.basepopup.BasePopupWindow

class SelectBabyAgePopup(val context: Context, private val currentAgeRange:String, private val ageList: List<String>, private val listener: OnItemClickListener) : BasePopupWindow(context) {
    private var position = 0
    init {
        // If currentAgeRange is not in ageList, find returns null and indexOf gives -1, so the
        // first item is used as the current item instead.
        val age = ageList.find { it == currentAgeRange }
        position = ageList.indexOf(age).coerceAtLeast(0)
        setOutSideDismiss(true)
        showWheelView()
        setOnClick()
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.popup_select_sex)
    }

    /**
     * 显示选择年龄的wheelview
     */

    private fun showWheelView() {
        findViewById<WheelView>(R.id.wheelview).setCyclic(false)
        findViewById<WheelView>(R.id.wheelview).adapter = ArrayWheelAdapter(ageList)
        // position has to be set before this line, which is why init computes it before calling
        // showWheelView.
        findViewById<WheelView>(R.id.wheelview).currentItem = position
        // position tracks the wheel only after the user scrolls; without scrolling, OK reports the
        // initial position.
        findViewById<WheelView>(R.id.wheelview).setOnItemSelectedListener {
            position = it
        }

    }

    private fun setOnClick(){
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // Only the index is passed, not the string; with an empty ageList it is still 0.
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            dismiss()
            listener.OnItemClick(position)
        }
    }


    /**
     * Show and dismiss use the same 200 duration translation with the endpoints swapped, so the
     * popup enters and leaves along the same path.
     */
    override fun onCreateShowAnimation(): Animation? {
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation? {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }
}
