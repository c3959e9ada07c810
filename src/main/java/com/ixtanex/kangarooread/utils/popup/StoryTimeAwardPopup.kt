/*
 * Shows an award popup filled from a CommitBean, with its story-time points and content text, and
 * closes when the root area or the line view is tapped.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.score.entity.CommitBean

import razerdp.basepopup.BasePopupWindow

class StoryTimeAwardPopup(private val context: Context, val bean: CommitBean) : BasePopupWindow(context) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_story_time_award)
    }

    init {
        findViewById<View>(R.id.rl_root).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.v_line).setOnClickListener {
            dismiss()
        }

        // Both values are read once during construction, so later changes to bean do not update
        // the popup.
        findViewById<TextView>(R.id.tv_story_time_points).text = bean.storyTimePoints.toString()
        findViewById<TextView>(R.id.tv_content).text = bean.content
    }

}
