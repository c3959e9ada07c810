/*
 * Bottom menu with two audio choices: choosing an audio reports 0 and making one reports 1 to the
 * listener, then each dismisses. Cancel and the out area only dismiss. Unlike AppointmentPopup,
 * the listener runs here before dismiss.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class AudioExamPopup(private val context: Context, listener: OnItemClickListener) : BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.rl_choose_audio).setOnClickListener {
            listener.OnItemClick(0)
            dismiss()
        }
        findViewById<View>(R.id.rl_make_audio).setOnClickListener {
            listener.OnItemClick(1)
            dismiss()
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.out).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_audio_exam)

}
