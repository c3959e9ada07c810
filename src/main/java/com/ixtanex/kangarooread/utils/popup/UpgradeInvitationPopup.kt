/*
 * Invitation popup whose image depends on toRole. Confirm and cancel both dismiss it and then
 * report 0 or 1 to OnItemClickListener, while the close icon dismisses it without any callback.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener

import razerdp.basepopup.BasePopupWindow

class UpgradeInvitationPopup(private val context: Context, private val toRole:String, listener: OnItemClickListener) : BasePopupWindow(context) {
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_upgrade_invitation)
    }

    init {
        // Only the exact value "2" selects the role-2 image; any other value shows the role-3
        // image.
        findViewById<ImageView>(R.id.mIvInvitation).setImageResource(if(toRole == "2") R.mipmap.ic_invitation_role_2 else R.mipmap.ic_invitation_role_3)
        findViewById<View>(R.id.ok).setOnClickListener {
            dismiss()
            // Dismissal happens before the callback runs.
            listener.OnItemClick(0)
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
            listener.OnItemClick(1)
        }
    }

}
