/*
 * Answers the confirm dialog of CreateCircleActivityActivity: OK calls updateTopic when built with
 * isUpdate true and addTopic otherwise, and Cancel does nothing.
 */
package com.ixtanex.kangarooread.circle.activity

import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

internal class ConfirmDialogEnterListener(private val isUpdate: Boolean, private val activity: CreateCircleActivityActivity) : CommonDialogFragment.OnEnterListener {
    override fun onClickOk() {
        if (isUpdate) {
            this.activity.updateTopic()
        } else {
            this.activity.addTopic()
        }
    }

    override fun onClickCancel() {

    }
}
