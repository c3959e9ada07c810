/*
 * Dialog listener whose confirm action opens the notification list using the fragment's context;
 * cancelling does nothing here.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

class UnReadNotificationEnterListener constructor(
        private val fragment: MeV2Fragment
) : CommonDialogFragment.OnEnterListener {

    override fun onClickCancel() {

    }

    override fun onClickOk() {
        IntentHelper.showNotificationListActivity(fragment.context)
    }
}
