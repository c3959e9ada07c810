/*
 * Dialog listener whose OK button passes the activity itself, not its application context, to
 * IntentHelper.showFollowPublic; cancel does nothing.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

class BookDetailV3ActivityGetUserInfoOnDataListener(private val activity: BookDetailV3Activity) :
    CommonDialogFragment.OnEnterListener {

    override fun onClickOk() {
        IntentHelper.showFollowPublic(activity)
    }

    override fun onClickCancel() {

    }
}
