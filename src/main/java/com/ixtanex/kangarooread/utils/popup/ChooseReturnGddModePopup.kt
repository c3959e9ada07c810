/*
 * Lets the user pick one of two return modes, reported as 1 for btn_return_with_bag or 2 for
 * btn_return_alone, with 0 meaning none chosen. The choice lives only in the two buttons' selected
 * states: setCheckBox writes them and the selectedReturnGddMode getter reads them back, so no
 * separate field has to stay in sync. The constructor's returnGddMode preselects a button. Confirm
 * dismisses and calls the listener only once a mode is picked.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener

import razerdp.basepopup.BasePopupWindow

/**
 * 选择谷兜兜退货方式
 */
class ChooseReturnGddModePopup(context: Context, returnGddMode: Int, listener: OnItemClickListener) : BasePopupWindow(context) {
    init {
        // Any value other than 0, 1 or 2 matches no branch of setCheckBox and leaves both buttons
        // as the layout defines them.
        setCheckBox(returnGddMode)
        findViewById<View>(com.lihang.R.id.top).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_confirm).setOnClickListener {
            // With nothing selected, the popup stays open and shows a prompt instead of reporting
            // 0.
            if (selectedReturnGddMode == 0) {
                AppUtil.showShort("选择谷兜兜退回方式")
                return@setOnClickListener
            }
            dismiss()
            listener.OnItemClick(selectedReturnGddMode)
        }
        findViewById<View>(R.id.btn_return_with_bag).setOnClickListener { setCheckBox(1) }
        findViewById<View>(R.id.btn_return_alone).setOnClickListener { setCheckBox(2) }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_choose_return_gdd_mode)

    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 200)

    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, 1f, 200)

    private val selectedReturnGddMode: Int
        get() {
            val btnReturnWithBag = findViewById<View>(R.id.btn_return_with_bag)
            val btnReturnAlone = findViewById<View>(R.id.btn_return_alone)
            // btn_return_with_bag is checked first, so if both buttons were selected the result
            // would be 1.
            return when {
                btnReturnWithBag.isSelected -> 1
                btnReturnAlone.isSelected -> 2
                else -> 0
            }
        }

    private fun setCheckBox(returnGddMode: Int) {
        val btnReturnWithBag = findViewById<View>(R.id.btn_return_with_bag)
        val btnReturnAlone = findViewById<View>(R.id.btn_return_alone)
        when (returnGddMode) {
            0 -> {
                btnReturnWithBag.isSelected = false
                btnReturnAlone.isSelected = false
            }
            1 -> {
                btnReturnWithBag.isSelected = true
                btnReturnAlone.isSelected = false
            }
            2 -> {
                btnReturnWithBag.isSelected = false
                btnReturnAlone.isSelected = true
            }
        }
    }
}
