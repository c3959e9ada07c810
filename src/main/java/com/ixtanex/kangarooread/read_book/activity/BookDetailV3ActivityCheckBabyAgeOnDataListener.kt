/*
 * Dialog listener whose OK button calls back into the activity's addPreferBookShelf; cancel leaves
 * everything unchanged.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

class BookDetailV3ActivityCheckBabyAgeOnDataListener(private val activity: BookDetailV3Activity) :
    CommonDialogFragment.OnEnterListener {

    override fun onClickOk() {
        activity.addPreferBookShelf()
    }

    override fun onClickCancel() {
    }
}
