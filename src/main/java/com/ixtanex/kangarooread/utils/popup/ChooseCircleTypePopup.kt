/*
 * Bottom sheet for picking what kind of post to create: picture, video or audio homework, or a
 * notification, reported to the listener as 0 to 3. Each choice calls the listener before dismiss,
 * the reverse of the other popups here, so the listener runs while the popup is still showing.
 * Cancel and the outside area close it without a callback.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class ChooseCircleTypePopup(context: Context, listener: OnItemClickListener) : BasePopupWindow(context) {
    private val context: Context = context

    init {
        // listener is a plain constructor parameter, so these lambdas capture it and the class
        // keeps no property for it.
        findViewById<View>(R.id.rl_pic_homework).setOnClickListener{
            listener.OnItemClick(0)
            dismiss()
        }
        findViewById<View>(R.id.rl_video_homework).setOnClickListener{
            listener.OnItemClick(1)
            dismiss()
        }

        findViewById<View>(R.id.rl_audio_homework).setOnClickListener{
            listener.OnItemClick(2)
            dismiss()
        }

        findViewById<View>(R.id.rl_send_notification).setOnClickListener{
            listener.OnItemClick(3)
            dismiss()
        }

        // In this layout the cancel control is tv_cancel, not btn_cancel.
        findViewById<View>(R.id.tv_cancel).setOnClickListener{
            dismiss()
        }

        findViewById<View>(R.id.out).setOnClickListener{
            dismiss()
        }

    }


    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_circle_type)
    }

    override fun onCreateShowAnimation(): Animation {
        return super.getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return super.getTranslateVerticalAnimation(0f, 1f, 200)
    }

}
