/*
 * Routes the confirm dialog's OK button to updateTopic or addTopic on the activity, chosen by
 * isUpdate; cancel does nothing.
 */
package com.ixtanex.kangarooread.circle.activity

import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

// 确认弹出框回调
class ConfirmDialogListener(
    private val isUpdate: Boolean,
    private val activity: CreateOnlineActivityActivity
) : CommonDialogFragment.OnEnterListener {
    override fun onClickCancel() {

    }

    override fun onClickOk() {
        if (isUpdate) activity.updateTopic() else activity.addTopic()
    }
}
