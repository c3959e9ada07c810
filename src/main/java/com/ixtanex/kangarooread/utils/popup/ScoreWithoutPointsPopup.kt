/*
 * Shows a message popup from popup_score_without_points whose text, button label and header style
 * come from the four-argument constructor; it only dismisses and reports nothing back.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.CustomButton

import razerdp.basepopup.BasePopupWindow

class ScoreWithoutPointsPopup(private val context: Context) : BasePopupWindow(context) {
    /**
     * The primary constructor runs first, so the property initializers and the init click handlers
     * are in place before these assignments. showKangarooHead true shows the kangaroo image and
     * hides the title; false does the reverse.
     */
    constructor(
        context: Context,
        content: String,
        btnStr: String,
        showKangarooHead: Boolean
    ) : this(context) {
        this.content = content
        this.btnStr = btnStr
        this.showKangarooHead = showKangarooHead
        findViewById<View>(R.id.tv_score_title).visibility =
            if(showKangarooHead) View.GONE  else View.VISIBLE
        findViewById<View>(R.id.iv_kangaroo).visibility =
            if(showKangarooHead) View.VISIBLE  else View.GONE
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<CustomButton>(R.id.custom_btn).text = btnStr
    }

    private var content: String = ""
    private var btnStr: String = ""
    private var showKangarooHead: Boolean = false

    init {
        // Tapping the root view and tapping the button do the same thing: both only dismiss.
        findViewById<View>(R.id.rl_root).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.custom_btn).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.popup_score_without_points)
    }
}
