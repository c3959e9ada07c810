/*
 * Asks the user to edit birthday address info. Close only dismisses. Confirm dismisses and opens a
 * web view built from the CheckBirthdayBean.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.member.entity.CheckBirthdayBean
import com.ixtanex.kangarooread.utils.IntentHelper

import razerdp.basepopup.BasePopupWindow

/**
 * 编辑地址生日信息
 */
class EditBirthdayInfoPopup(private val context: Context, private val pData: CheckBirthdayBean) : BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_confirm).setOnClickListener {
            dismiss()
            // The birthday is appended as a query parameter: a URL ending in /page with birthDay
            // 0501 becomes .../page?birthday=0501. The value is inserted as it is, without
            // encoding.
            IntentHelper.showWebViewActivity(context,pData.birthdayAddressWebviewUrl+"?birthday=${pData.birthDay}")
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_edit_birthday_info)
    }
}
