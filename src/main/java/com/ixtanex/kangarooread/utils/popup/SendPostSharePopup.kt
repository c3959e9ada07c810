/*
 * Shows a share prompt whose two text labels are replaced when type is 2. Each option reports a
 * fixed code through OnItemClickListener and closes the popup: 0 for the WeChat row, 1 for the
 * picture row and 2 for close. The two share rows notify the listener before dismissing, while
 * close dismisses first.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class SendPostSharePopup(
    context: Context,
    private val type: Int,
    listener: OnItemClickListener
) : BasePopupWindow(context) {
    init {
        if (type == 2) {
            findViewById<TextView>(R.id.sendSucess_text).text = "话题创建成功"
            findViewById<TextView>(R.id.person_text).text = "邀请你的成员一起互动吧"
        }
        findViewById<View>(R.id.rl_share_wechat).setOnClickListener {
            listener.OnItemClick(0)
            this.dismiss()
        }
        findViewById<View>(R.id.rl_share_pic).setOnClickListener {
            listener.OnItemClick(1)
            this.dismiss()
        }
        findViewById<View>(R.id.rl_close).setOnClickListener {
            dismiss()
            listener.OnItemClick(2)
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_send_post_share)
    }

    /**
     * A back press finishes the host activity.
     */
    override fun onBackPressed(): Boolean {
        context?.finish()
        return false
    }
}
