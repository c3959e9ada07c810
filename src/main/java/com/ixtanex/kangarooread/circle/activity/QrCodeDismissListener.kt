/*
 * Finishes the owning activity once the popup this listener is attached to is dismissed.
 */
package com.ixtanex.kangarooread.circle.activity

import razerdp.basepopup.BasePopupWindow

internal class QrCodeDismissListener(
    private val activity: SendPostV2Activity
) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        activity.finish()
    }
}
