/*
 * Dialog listener whose confirm action opens the Qiyu screen from the fragment's context; cancel
 * does nothing.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

class QiyuEnterListener constructor(
        private val fragment: MeV2Fragment
) : CommonDialogFragment.OnEnterListener {

    override fun onClickCancel() {
    }

    override fun onClickOk() {
        IntentHelper.showQiyuActivity(fragment.context)
    }
}
