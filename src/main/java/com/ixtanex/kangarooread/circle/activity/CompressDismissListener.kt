/*
 * Cancels the activity's video compression whenever the popup this listener is attached to is
 * dismissed.
 */
package com.ixtanex.kangarooread.circle.activity

import razerdp.basepopup.BasePopupWindow

internal class CompressDismissListener(
    private val activity: SendPostV2Activity
) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        activity.compressVideoUtils.cancel()
    }
}
