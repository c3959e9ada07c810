/*
 * Shows a popup built from popup_score and filled once in init from a CommitBean; tapping the root
 * view or the button only dismisses it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.score.entity.CommitBean

import razerdp.basepopup.BasePopupWindow

class ScorePopup(context:Context,val bean:CommitBean): BasePopupWindow(context) {
    init {
        findViewById<View>(R.id.rl_root).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.custom_btn).setOnClickListener {
            dismiss()
        }
        // Only points == 0 hides the ticket and uses the first title; any other value, negative
        // included, shows the ticket and the second title.
        findViewById<View>(R.id.iv_ticket).visibility = if(bean.points==0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_popup_title).text = if(bean.points==0) "评价成功" else "积分"
        findViewById<TextView>(R.id.tv_kangu_number).text = bean.points.toString()
        findViewById<TextView>(R.id.tv_content).text = bean.content
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.popup_score)
    }
}
