/*
 * Birthday popup: the close icon only dismisses, while the main button dismisses and then opens an
 * in-app web page at the birthdayWebviewUrl carried by the CheckBirthdayBean passed in. No show or
 * dismiss animation is overridden here.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.member.entity.CheckBirthdayBean
import com.ixtanex.kangarooread.utils.IntentHelper
import razerdp.basepopup.BasePopupWindow

class BirthdayPopup(private val context: Context, private val pData: CheckBirthdayBean) : BasePopupWindow(context) {
    init {
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.btn_wechat).setOnClickListener {
            dismiss()
            IntentHelper.showWebViewActivity(context, pData.birthdayWebviewUrl)
        }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_birthday)
}
