/*
 * Shows a dialog for a finished stage that scales in and out and plays a bundled GIF sized 159 by
 * 150 dp. It also shows the sub-course title wrapped in fixed text and the stage time, and its
 * single button closes it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.utils.fresco.showGifImage
import razerdp.basepopup.BasePopupWindow

class StageFinishPopup(context: Context, subCourseTitle: String, stageTime: String) : BasePopupWindow(context) {
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_stage_finish)
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultScaleAnimation(true)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getDefaultScaleAnimation(false)
    }

    init {
        val f_stage_finish_gif = findViewById<View>(R.id.bg) as SimpleDraweeView
        showGifImage(f_stage_finish_gif, "res://com.ixtanex.kangarooread/${R.mipmap.gif_stage_finish}", ConvertUtils.dp2px(159f), ConvertUtils.dp2px(150f))
        // The title is inserted between fixed text and corner brackets, and stageTime is shown
        // exactly as passed in.
        findViewById<TextView>(R.id.tv_sub_title).setText("完成「$subCourseTitle」")
        findViewById<TextView>(R.id.tv_time).setText(stageTime)
        // The button only dismisses the dialog and reports no result to the caller.
        findViewById<CustomButton>(R.id.cb_check_all).setOnClickListener { dismiss() }
    }
}
