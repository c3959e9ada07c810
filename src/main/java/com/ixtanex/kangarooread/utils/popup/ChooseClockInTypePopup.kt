/*
 * Bottom sheet with two clock-in choices, the all row and the member row, reported as 0 and 1. It
 * uses the same row ids as the visibility popup but preselects nothing, so the rows show whatever
 * selection state the layout gives them. Every clickable view goes to one onClick, which dismisses
 * first and then notifies. Outside and cancel only dismiss.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class ChooseClockInTypePopup(context: Context, private val listener: OnItemClickListener) : BasePopupWindow(context) , View.OnClickListener {
    private val context: Context = context

    init {
        setOnClick()
    }

    private fun setOnClick() {
        findViewById<View>(R.id.rl_choose_all).setOnClickListener(this)
        findViewById<View>(R.id.rl_choose_member).setOnClickListener(this)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<View>(R.id.out).setOnClickListener(this)
    }



    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_clock_in_type)
    }

    override fun onCreateShowAnimation(): Animation {
        return super.getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return super.getTranslateVerticalAnimation(0f, 1f, 200)
    }

    /**
     * A null view, or an id not registered in setOnClick, matches no branch and leaves the popup
     * open.
     */
    override fun onClick( view: View? ) {
        if (view != null) {
            when(view.id){
                R.id.rl_choose_all -> {
                    dismiss()
                    listener.OnItemClick(0)
                }
                R.id.rl_choose_member -> {
                    dismiss()
                    listener.OnItemClick(1)
                }
                R.id.out -> {
                    dismiss()
                }
                R.id.btn_cancel -> {
                    dismiss()
                }
                else -> {

                }

            }
        }
    }


}
