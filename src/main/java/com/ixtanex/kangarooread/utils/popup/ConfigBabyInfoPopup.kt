/*
 * Prompts the user to set up baby info. Config dismisses the popup and opens the baby info screen
 * through IntentHelper; cancel only dismisses.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.IntentHelper

import razerdp.basepopup.BasePopupWindow

class ConfigBabyInfoPopup(private val context: Context) : BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.btn_config).setOnClickListener { dismiss();IntentHelper.showBabyInfoActivity(context) }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_config_baby_info)
    }
}
