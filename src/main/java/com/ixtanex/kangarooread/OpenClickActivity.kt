package com.ixtanex.kangarooread

import android.app.Activity
import android.os.Bundle
import com.ixtanex.kangarooread.utils.HuaWeiPushUtils

/**
 * Opened by a vendor push channel when a notification is tapped: routes to the screen the message
 * names (HuaWeiPushUtils.handleOpenClick) and closes.
 */
class OpenClickActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HuaWeiPushUtils(intent).handleOpenClick()
        // Finishes right after routing, so this screen never stays visible, whatever the push
        // carried.
        finish()
    }
}
