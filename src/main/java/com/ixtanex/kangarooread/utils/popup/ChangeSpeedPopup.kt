/*
 * Bottom sheet for choosing an audio playback speed among three fixed rows. The constructor checks
 * the box that matches the current speed, then routes all clickable views to one onClick. That
 * handler closes the popup and reports the tapped row as 0, 1 or 2. The outside area and cancel
 * close it without a callback. The listener only ever receives an index, never a speed value.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

/**
 * speed must equal 1f, 1.5f or 2f to highlight a row. The listener indexes 0, 1 and 2 stand for
 * those speeds in that order, so callers map the index back to a value.
 */
class ChangeSpeedPopup(context: Context, private var speed: Float, private val listener: OnItemClickListener) : BasePopupWindow(context) , View.OnClickListener {
    private val context: Context = context
    private var localSpeed = speed

    init {
        changeSpeed(speed)
        setOnClick()
    }

    private fun setOnClick() {
        findViewById<View>(R.id.rl_speed_1f).setOnClickListener(this)
        findViewById<View>(R.id.rl_speed_1_5f).setOnClickListener(this)
        findViewById<View>(R.id.rl_speed_2f).setOnClickListener(this)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<View>(R.id.out).setOnClickListener(this)
    }

    /**
     * Matches the float exactly. All three constants are exact in binary, so 1.5f matches its
     * branch. Any other value, such as 1.25f, hits no branch and leaves the check boxes as the
     * layout defines them. For example, 1.5f selects only check_box_1_5f.
     */
    private fun changeSpeed(speed: Float) {
        when(speed){
            1f -> {
                findViewById<View>(R.id.check_box_1f).isSelected = true
                findViewById<View>(R.id.check_box_1_5f).isSelected = false
                findViewById<View>(R.id.check_box_2f).isSelected = false
            }
            1.5f -> {
                findViewById<View>(R.id.check_box_1f).isSelected = false
                findViewById<View>(R.id.check_box_1_5f).isSelected = true
                findViewById<View>(R.id.check_box_2f).isSelected = false
            }
            2f -> {
                findViewById<View>(R.id.check_box_1f).isSelected = false
                findViewById<View>(R.id.check_box_1_5f).isSelected = false
                findViewById<View>(R.id.check_box_2f).isSelected = true
            }
        }
    }
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_change_audio_speed)
    }

    override fun onCreateShowAnimation(): Animation {
        return super.getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return super.getTranslateVerticalAnimation(0f, 1f, 200)
    }

    /**
     * Tapping rl_speed_2f closes the popup and sends 2. The check boxes are not updated, since the
     * popup closes. A null view or an id outside this when has no effect and leaves the popup
     * open.
     */
    override fun onClick( view: View? ) {
        if (view != null) {
            when(view.id){
                R.id.rl_speed_1f -> {
                    dismiss()
                    listener.OnItemClick(0)
                }
                R.id.rl_speed_1_5f -> {
                    dismiss()
                    listener.OnItemClick(1)
                }
                R.id.rl_speed_2f -> {
                    dismiss()
                    listener.OnItemClick(2)
                }
                R.id.out -> {
                    dismiss()
                }
                R.id.btn_cancel -> {
                    dismiss()
                }

            }
        }
    }


}
