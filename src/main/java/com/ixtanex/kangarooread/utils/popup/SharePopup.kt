/*
 * Shows a bottom share menu that slides up and reports the chosen option to the caller as an index
 * before it closes: 0 for WeChat, 1 for creating an image, and 2 for the app command entry.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class SharePopup(context: Context, listener: OnItemClickListener,showAppCommand:Boolean) : BasePopupWindow(context) {
    /**
     * Copied from the constructor argument in init. The two-argument constructor passes false,
     * which hides the app command row.
     */
    private var showAppCommand=false
    @JvmOverloads
    constructor(context: Context, listener: OnItemClickListener) : this(context, listener,false) {}

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_share)
    }

    override fun onCreateShowAnimation(): Animation {
        // Slides vertically from offset 1 to 0 over 200 ms; the dismiss animation runs the same
        // path in reverse.
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }

    init {
        this.showAppCommand=showAppCommand
        findViewById<View>(R.id.rl_share_app_command).visibility= if (showAppCommand) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<View>(R.id.rl_share_app_command).setOnClickListener {
            // The listener is called before dismiss, so the caller sees the choice while the menu
            // is still attached.
            listener.OnItemClick(2)
            dismiss()
        }
        findViewById<View>(R.id.rl_share_wechat).setOnClickListener {
            listener.OnItemClick(0)
            dismiss()
        }
        findViewById<View>(R.id.rl_create_img).setOnClickListener {
            listener.OnItemClick(1)
            dismiss()
        }
        // Cancel and the outer area close the menu without notifying the listener.
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.out).setOnClickListener { dismiss() }
    }
}
