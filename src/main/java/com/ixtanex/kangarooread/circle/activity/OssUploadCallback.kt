/*
 * Upload callback that decides where a finished image belongs by the folder in its object key.
 * "resource/post/" sets the avatar URL, "resource/qr/" sets the QR code URL, and
 * "resource/activityImage/" swaps the pending local path in realDetailImages for the cloud URL and
 * redraws that row. This relies on the activity having set localDetailImage to the uploading
 * file's path and added that path to realDetailImages before the upload began. On failure, a
 * detail image's local entry is removed and the whole list is redrawn. The progress dialog is
 * closed in both outcomes.
 */
package com.ixtanex.kangarooread.circle.activity

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.Logs

// 上传回调
class OssUploadCallback(private val activity: CreateOnlineActivityActivity) :
    OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    override fun onSuccess(
        request: PutObjectRequest?,
        result: PutObjectResult?
    ) {
        if (request != null) {
            val cloudPath = Constants.imageDomain + request.objectKey
            if (request.objectKey.contains("resource/post/")) {
                activity.realAvatarImage = cloudPath
            } else if (request.objectKey.contains("resource/qr/")) {
                activity.realQrCode = cloudPath
            } else if (request.objectKey.contains("resource/activityImage/")) {
                // Finds the placeholder by matching it against localDetailImage, so only one
                // pending detail image can be resolved through this field at a time.
                val path = activity.realDetailImages.firstOrNull { it == activity.localDetailImage }

                if (path != null) {
                    val index = activity.realDetailImages.indexOf(path)
                    if (index != -1) {
                        activity.realDetailImages[index] = cloudPath
                    }
                    // The adapter is notified on the UI thread because this callback runs on the
                    // upload library's thread.
                    activity.runOnUiThread { activity.adapter.notifyItemChanged(index) }
                }
            }
        }
        activity.runOnUiThread {
            val url = Constants.imageDomain
            Logs.loge("debug", "url:$url${request!!.objectKey}")
            activity.dismissProgressDialog()
        }
    }

    override fun onFailure(
        request: PutObjectRequest?,
        clientException: ClientException?,
        serviceException: ServiceException?
    ) {
        AppUtil.showShort("图片上传失败")
        if (request?.objectKey?.contains("resource/activityImage/") == true) {

            // Removing the local path keeps the list from showing an image that never reached the
            // server.
            activity.realDetailImages.remove(activity.localDetailImage)
            activity.runOnUiThread { activity.adapter.notifyDataSetChanged() }
        }
        activity.dismissProgressDialog()
    }
}
