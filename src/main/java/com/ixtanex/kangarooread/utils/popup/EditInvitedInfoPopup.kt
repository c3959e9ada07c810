/*
 * Collects the inviter's phone number. If the edit text is non-empty, confirm dismisses the popup
 * and passes the text to OnPopupClickListener with position 0. If it is empty, a short message
 * appears and the popup stays open. Close and the root area dismiss without a callback.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.EditText

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnPopupClickListener

import razerdp.basepopup.BasePopupWindow

/**
 * 填写邀请人手机号
 */
class EditInvitedInfoPopup(private val context: Context, listener: OnPopupClickListener) : BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.cl_root).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_confirm).setOnClickListener {
            val text = findViewById<EditText>(R.id.edit_text).text.toString()
            // Only emptiness is checked, so a lone space counts as input and is passed on
            // unchanged.
            if (text.isEmpty())AppUtil.showShort("请输入手机号")
            else {
                dismiss()
                listener.OnItemClick(0,text)
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_edit_invited_info)
    }

    /**
     * The float overload takes relative values, so the popup slides from one full length below
     * into place over 200 ms. Dismiss reverses the move.
     */
    override fun onCreateShowAnimation(): Animation =
            getTranslateVerticalAnimation(1F, 0F, 200)

    override fun onCreateDismissAnimation(): Animation =
            getTranslateVerticalAnimation(0F, 1F, 200)
}
