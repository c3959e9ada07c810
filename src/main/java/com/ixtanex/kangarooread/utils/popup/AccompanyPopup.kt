package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

/**
 * Menu under the "more" button of the reading page: drafts (0) and messages (1), each with its
 * count; a choice closes the menu and goes to the listener.
 */
class AccompanyPopup(
    activity: Activity,
    draftCount: Int,
    notificationCount: Int,
    private val listener: OnItemClickListener
) : BasePopupWindow(activity) {

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // Anchors the menu at the bottom end, and a tap outside dismisses it.
        setPopupGravity(Gravity.BOTTOM or Gravity.END)
        setOutSideDismiss(true)
        findViewById<TextView>(R.id.tv_draft_count).apply {
            text = draftCount.toString()
            // The exact draft count is shown, and the badge is hidden at 0 or below.
            visibility = if (draftCount > 0) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.tv_notification_count).apply {
            // The badge is capped at "99+". For example, 150 shows "99+" and 99 shows "99". It is
            // hidden at 0 or below.
            text = if (notificationCount > 99) "99+" else notificationCount.toString()
            visibility = if (notificationCount > 0) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.ll_draft).setOnClickListener {
            // The menu is dismissed before the listener runs, so the listener works with the menu
            // already closed.
            dismiss()
            listener.OnItemClick(0)
        }
        findViewById<View>(R.id.ll_notification).setOnClickListener {
            dismiss()
            listener.OnItemClick(1)
        }
    }

    /**
     * The layout must contain every view id looked up in init.
     */
    override fun onCreateContentView(): View = createPopupById(R.layout.popup_accompany)
}
