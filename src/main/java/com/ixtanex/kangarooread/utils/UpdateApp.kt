/*
 * Compares a server-supplied version with the installed app and, when the server's is newer, leads
 * the user through download and install. The update popup's tap asks for storage write permission.
 * Only once that is granted does it create a DownloadTask, keep it in downloadTask and open a
 * progress dialog fed by the task's callbacks. The host activity must forward onActivityResult,
 * which calls installProcess on the held task, or on a new one if none is held.
 * showUpdateAppDialog builds a separate confirm dialog with an update button and an optional
 * cancel button.
 */
package com.ixtanex.kangarooread.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.AppUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.order.entity.UpdateBean
import com.ixtanex.kangarooread.utils.popup.UpdateAppPopup
import com.ixtanex.kangarooread.utils.permission.PermissionUtils
import com.ixtanex.kangarooread.utils.update_app.CommonProgressDialog
import com.ixtanex.kangarooread.utils.update_app.DownloadTask
import com.yanzhenjie.permission.PermissionListener
import razerdp.basepopup.BasePopupWindow

class UpdateApp {

    /**
     * Shared by the download path and onActivityResult so installing can use the task that
     * downloaded; null until permission is granted or a result arrives.
     */
    private var downloadTask: DownloadTask? = null

    fun showUpdateDialog(activity: Activity, pData: UpdateBean) {
        // A versionCode of 0 means no update information, so nothing is shown.
        if (pData.versionCode == 0) {
            return
        }
        // Only a strictly newer code prompts: with installed code 12, server code 13 shows the
        // popup, while 12 or 11 does nothing.
        if (pData.versionCode > AppUtils.getAppVersionCode()) {
            UpdateAppPopup(activity, pData, object : OnItemClick2Listener {
                override fun OnItemClick(position: Int, popup: BasePopupWindow) {
                    // Downloading waits for this permission; 10001 is only the request code handed
                    // along.
                    PermissionUtils(activity).checkPermission(10001, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        object : PermissionListener {
                            override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                                downloadTask = DownloadTask(activity)
                                // The content argument is empty, and the popup is dismissed only
                                // after the progress dialog and download have been set up.
                                showUpdateDialog(activity, "", pData.url, downloadTask!!)
                                popup.dismiss()
                            }

                            // On denial the popup is not dismissed here and no download starts.
                            override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {}
                        })
                }
            }).showPopupWindow()
        }
    }

    private fun showUpdateAppDialog(activity: Activity, isForceUpdate: Boolean, title: String, content: String,
                            positiveListener: MaterialDialog.SingleButtonCallback,
                            negativeListener:MaterialDialog.SingleButtonCallback) {
        // autoDismiss(false) keeps the dialog open after a button press, so each listener must
        // dismiss it; cancelable(false) blocks back-press. For a forced update the cancel label is
        // an empty string.
        if(!activity.isFinishing) {
            val dialog =
                MaterialDialog.Builder(activity).autoDismiss(false).cancelable(false).title(title).content(content).
                    contentLineSpacing(1.5f).
                    negativeText(
                        if (!isForceUpdate)
                            activity.resources.getString(R.string.cancel) else ""
                    ).
                    negativeColor(Color.parseColor("#8F8F8F")).
                    onNegative(negativeListener).positiveText(activity.resources.getString(R.string.update_app)).
                    positiveColor(Color.parseColor("#ffd556")).onPositive(positiveListener).
                    dismissListener {
                    }.build()
            // The builder set only text and colors, so the title and update button are made bold
            // after build.
            dialog.titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            dialog.getActionButton(DialogAction.POSITIVE).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            dialog.show()
        }
    }

    @SuppressLint("NewApi")
    internal fun showUpdateDialog(activity: Activity, content: String, url: String, downloadTask: DownloadTask) {
        if(!activity.isFinishing) {
            val dialog = CommonProgressDialog(activity)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("正在下载")
            dialog.setCancelable(false)
            // Progress values from onChanged are shown against this scale, so 50 fills half the
            // bar.
            dialog.setMax(100)
            // Attached before execute so the task's callbacks have a target from the start.
            downloadTask.setOnProgressChangedListener(object : DownloadTask.OnProgressChangedListener {
                override fun onChanged(progress: Int) {
                    // Each callback checks isDestroyed so a download outliving its activity leaves
                    // that activity's dialog alone.
                    if (!activity.isDestroyed)
                        dialog.setProgress(progress)
                }

                override fun onStart() {
                    if (!activity.isDestroyed)
                        dialog.show()
                }

                override fun onEnd() {
                    if (!activity.isDestroyed)
                        dialog.dismiss()
                }
            })
            downloadTask.execute(url)
            // With cancel and outside taps disabled above, this cancels the task only when the
            // dialog is cancelled from code.
            dialog.setOnCancelListener { downloadTask.cancel(true) }
        }
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // For request code 10010, RESULT_OK and RESULT_CANCELED both lead to the same install
        // call; other codes are ignored.
        when(resultCode) {
            Activity.RESULT_OK -> {
                when(requestCode) {
                    10010 -> {
                        // A new DownloadTask is made when this instance holds none, so
                        // installProcess still has a task to run on.
                        if (downloadTask == null)
                            downloadTask = DownloadTask(activity)
                        downloadTask?.installProcess()
                    }
                }
            }
            Activity.RESULT_CANCELED -> {
                when(requestCode) {
                    10010 -> {
                        if (downloadTask == null)
                            downloadTask = DownloadTask(activity)
                        downloadTask?.installProcess()
                    }
                }
            }
        }
    }
}
