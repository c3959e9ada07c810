/*
 * Contract a view implements for its presenter: dialogs with an optional enter listener, toasts, a
 * loading indicator, errors from a result status, the host activity, and running work on the main
 * thread.
 */
package com.ixtanex.kangarooread.base.base_mvp.base_view

import android.app.Activity
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent

interface BaseView {
    fun showDialog(dialogContent: DialogContent)
    fun showDialog(dialogContent: DialogContent, listener: CommonDialogFragment.OnEnterListener)
    fun showToast(toast: String)
    fun showLoading()
    fun hideLoading()
    fun onError(resultStatus: ResultStatusBean)
    val activity: Activity
    fun runOnMainThread(runnable: Runnable)
}
