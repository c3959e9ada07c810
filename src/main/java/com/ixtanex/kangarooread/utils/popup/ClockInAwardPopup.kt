/*
 * Shows a clock-in reward popup, filled once from a CommitBean with its points, story-time points
 * and content text. Tapping the root area or the confirm button closes it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.score.entity.CommitBean

import razerdp.basepopup.BasePopupWindow

class ClockInAwardPopup(private val context: Context, val bean: CommitBean) : BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.rl_root).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_confirm).setOnClickListener { dismiss() }
        // The texts are set only here at construction, so a later change to the bean's fields does
        // not refresh what is shown.
        findViewById<TextView>(R.id.tv_points).text = bean.points.toString()
        findViewById<TextView>(R.id.tv_story_time_points).text = bean.storyTimePoints.toString()
        findViewById<TextView>(R.id.tv_content).text = bean.content
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_clock_in_award)
    }
}
