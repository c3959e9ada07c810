/*
 * Offers three homework kinds as a slide-up sheet and reports the choice as a code: 0 for the
 * picture row, 1 for video and 2 for audio, each followed by dismissal. Cancel and the view with
 * id out only dismiss, without calling the listener. Showing slides in from below over 200 ms, and
 * dismissal reverses it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener

import razerdp.basepopup.BasePopupWindow

class ChooseHomeworkTypePopup(private val context: Context, listener: OnItemClickListener) : BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.rl_pic_homework).setOnClickListener {
            // The listener runs before dismiss, so it sees the popup still open.
            listener.OnItemClick(0)
            dismiss()
        }
        findViewById<View>(R.id.rl_video_homework).setOnClickListener {
            listener.OnItemClick(1)
            dismiss()
        }
        findViewById<View>(R.id.rl_audio_homework).setOnClickListener {
            listener.OnItemClick(2)
            dismiss()
        }
        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.out).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_homework_type)
    }

    override fun onCreateShowAnimation(): Animation? {
        return getTranslateVerticalAnimation(1f,0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation? {
        return getTranslateVerticalAnimation(0f,1f, 200)
    }
}
