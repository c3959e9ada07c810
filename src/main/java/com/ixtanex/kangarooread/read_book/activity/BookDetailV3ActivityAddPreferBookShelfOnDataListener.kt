/*
 * Dialog listener whose OK button calls IntentHelper.showBookHouseActivity with the application
 * context and the argument 1; cancel does nothing.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

class BookDetailV3ActivityAddPreferBookShelfOnDataListener(private val activity: BookDetailV3Activity) :
    CommonDialogFragment.OnEnterListener {

    override fun onClickOk() {
        IntentHelper.showBookHouseActivity(activity.applicationContext, 1)
    }

    override fun onClickCancel() {
    }
}
