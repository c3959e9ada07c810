/*
 * Lets the user pick a story mode: 1 for the record button, 2 for simple and 3 for complete. The
 * constructor hides the simple or complete button when the matching audio is absent, marks the
 * starting mode, and then wires the clicks. Each mode button stores its value and repaints the
 * selection and tip through selectBtn. Confirm dismisses and reports the stored mode, while a tap
 * on the parent closes without reporting.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener

import razerdp.basepopup.BasePopupWindow

/**
 * 故事模式
 */
class GddChooseModePopup : BasePopupWindow {

    /**
     * 模式 1普通 2简单 3复杂
     */
    private var mode: Int = 1

    /**
     * 是否含有专业音频
     */
    private val haveStoryAudios: Boolean

    /**
     * 是否含有互动音频
     */
    private val haveInteractiveAudios: Boolean

    private val listener: OnItemClickListener


    /**
     * mode has a default but comes before required parameters, so callers who want to skip it must
     * name the later arguments. The starting mode is not checked against the audio flags: mode 2
     * with haveStoryAudios false leaves the hidden button selected and its tip shown. In that case
     * confirm still reports 2 unless another button is tapped.
     */
    constructor(context: Context,
                mode: Int = 1,
                haveStoryAudios: Boolean,
                haveInteractiveAudios: Boolean,
                listener: OnItemClickListener) : super(context) {
        this.mode = mode
        this.haveStoryAudios = haveStoryAudios
        this.haveInteractiveAudios = haveInteractiveAudios
        this.listener = listener
        findViewById<View>(R.id.tv_simple_mode_btn).visibility = if (haveStoryAudios)View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_complete_mode_btn).visibility = if (haveInteractiveAudios)View.VISIBLE else View.GONE
        selectBtn(mode)
        setOnClick()
    }

    /**
     * For m from 1 to 3, exactly one button is marked selected; any other value selects none. The
     * tip appears only for 2 and 3, with its own text, and is hidden and cleared for 1 or anything
     * else.
     */
    private fun selectBtn(m: Int) {
        findViewById<View>(R.id.tv_record_btn).isSelected = m == 1
        findViewById<View>(R.id.tv_simple_mode_btn).isSelected = m == 2
        findViewById<View>(R.id.tv_complete_mode_btn).isSelected = m == 3
        val tvTip = findViewById<TextView>(R.id.tv_tip)
        when (m) {
            2 -> {
                tvTip.visibility = View.VISIBLE
                tvTip.text = "你将听到绘本逐页的专业讲读示范。"
            }
            3 -> {
                tvTip.visibility = View.VISIBLE
                tvTip.text = "你将听到绘本逐页的专业讲读，以及如何有效互动提问的示范。"
            }
            else -> {
                tvTip.visibility = View.GONE
                tvTip.text = ""
            }
        }
    }

    private fun setOnClick() {
        // The mode buttons only update state; the listener hears nothing until confirm.
        findViewById<View>(R.id.tv_record_btn).setOnClickListener {
            mode = 1
            selectBtn(1)
        }
        findViewById<View>(R.id.tv_simple_mode_btn).setOnClickListener {
            mode = 2
            selectBtn(2)
        }
        findViewById<View>(R.id.tv_complete_mode_btn).setOnClickListener {
            mode = 3
            selectBtn(3)
        }
        findViewById<View>(R.id.btn_confirm).setOnClickListener {
            // The popup is dismissed before the callback. The listener receives the last tapped
            // mode, or the starting mode if no button was tapped.
            dismiss()
            listener.OnItemClick(mode)
        }
        findViewById<View>(R.id.parent).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_mode)
    }

    /**
     * Scales in on show and out on dismiss, instead of sliding.
     */
    override fun onCreateShowAnimation(): Animation = getDefaultScaleAnimation(true)

    override fun onCreateDismissAnimation(): Animation = getDefaultScaleAnimation(false)
}
