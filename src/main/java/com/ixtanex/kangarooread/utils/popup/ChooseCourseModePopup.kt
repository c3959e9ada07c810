/*
 * Dialog for choosing between a new and an old course mode. Each choice closes the popup, then
 * reports 0 for new or 1 for old. The close icon dismisses without a callback.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class ChooseCourseModePopup(context: Context, listener: OnItemClickListener) : BasePopupWindow(context) {
    private val context: Context = context

    init {
        findViewById<View>(R.id.tv_new_mode).setOnClickListener{
            dismiss()
            listener.OnItemClick(0)
        }
        findViewById<View>(R.id.tv_old_mode).setOnClickListener{
            dismiss()
            listener.OnItemClick(1)
        }
        findViewById<View>(R.id.iv_close).setOnClickListener{
            dismiss()
        }
    }
    /**
     * No show or dismiss animation is overridden here, so the base class defaults apply.
     */
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_course_mode)
    }

}
