/*
 * Bottom sheet for choosing where a new cover comes from. Tapping the phone option or the default
 * option closes it and reports 0 or 1 to the listener. The outside area and cancel close it
 * silently. It slides in and out vertically over 200 ms.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class ChangeCoverPopup(context: Context, private val listener: OnItemClickListener) : BasePopupWindow(context) {

    init {

        // In both choices dismiss comes before the callback, so the listener runs after the close
        // has started, matching the order in the other two-choice popups.
        findViewById<View>(R.id.btn_select_from_phone).setOnClickListener{
            dismiss()
            listener.OnItemClick(0)
        }

        findViewById<View>(R.id.btn_select_default).setOnClickListener{
            dismiss()
            listener.OnItemClick(1)
        }

        findViewById<View>(R.id.out).setOnClickListener{
            dismiss()
        }

        findViewById<View>(R.id.btn_cancel).setOnClickListener{
            dismiss()
        }
    }


    override fun onCreateShowAnimation(): Animation {
        return super.getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return super.getTranslateVerticalAnimation(0f, 1f, 200)
    }
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_change_cover)
    }

}
