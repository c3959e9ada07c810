/*
 * Shows an app command that another user shared: the sharer's avatar and nickname, plus the
 * command's image and title, all taken from an AppCommandBean. Confirm dismisses the popup and
 * then hands the same bean, with the activity, to AppCommandUtils.jumpPath. The close view only
 * dismisses.
 */
package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.app_command.AppCommandBean
import com.ixtanex.kangarooread.utils.app_command.AppCommandUtils

import razerdp.basepopup.BasePopupWindow

class CommandSharePopup(context: Activity, private val bean: AppCommandBean) : BasePopupWindow(context) {

    init {
        findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(bean.shareAvatar)
        findViewById<TextView>(R.id.tv_name).text = bean.shareNickName
        findViewById<SimpleDraweeView>(R.id.sdv_image).setImageURI(bean.image)
        findViewById<TextView>(R.id.tv_title).text = bean.title
        // A new AppCommandUtils is built on every tap. dismiss runs first, so the popup is already
        // closing when the jump starts.
        findViewById<View>(R.id.btn_confirm).setOnClickListener { dismiss(); AppCommandUtils().jumpPath(context, bean) }
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_command_share)
    }
}
