package com.ixtanex.kangarooread.utils

import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

/**
 * CommonDialogFragment.OnEnterListener whose cancel and OK handlers both do nothing.
 */
class SimpleOnEnterListener : CommonDialogFragment.OnEnterListener {
    override fun onClickCancel() {

    }

    override fun onClickOk() {

    }
}
