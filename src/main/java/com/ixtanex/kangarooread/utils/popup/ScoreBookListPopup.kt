/*
 * Popup that shows a commit's points and content. Tapping the root view or the close button
 * dismisses it. The score button dismisses it and then opens the book-list scoring screen for
 * bagOrderId.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.score.entity.CommitBean
import com.ixtanex.kangarooread.utils.IntentHelper
import razerdp.basepopup.BasePopupWindow

class ScoreBookListPopup(
    context : Context ,
    val bean : CommitBean,
    val bagOrderId : Int
) : BasePopupWindow(context) {
    private val context : Context = context

    init {
        findViewById<View>(R.id.rl_root).setOnClickListener{
            dismiss()
        }

        findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.btn_score).setOnClickListener {
            dismiss()
            // The popup is closed before the activity opens; the context is kept in a field only
            // for this call.
            IntentHelper.showBookListScoreActivity(this.context , bagOrderId)
        }

        findViewById<TextView>(R.id.tv_title_tips).text = bean.points.toString()
        findViewById<TextView>(R.id.tv_de_bi).text = bean.content

    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_score_book_list)

}
