/*
 * Handles the result of one image upload to OSS. The object key's folder decides whether the
 * resulting URL becomes the avatar, the QR code or a detail image. Detail images are matched by
 * replacing the entry equal to the activity's localDetailImage, so that field must name the upload
 * in progress. Both outcomes dismiss the progress dialog.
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

internal class OSSCompletedCallbackHandler(private val activity: CreateCircleActivityActivity) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
        if (request != null) {
            // The full URL is the image domain followed by the object key; for example, key
            // resource/qr/a.png becomes the domain plus resource/qr/a.png.
            val fullPath = Constants.getImageDomain() + request.objectKey
            if (request.objectKey.contains("resource/post/")) {
                this.activity.realAvatarImage = fullPath
            } else if (request.objectKey.contains("resource/qr/")) {
                this.activity.realQrCode = fullPath
            } else if (request.objectKey.contains("resource/activityImage/")) {
                // Only the first entry equal to localDetailImage is swapped for the uploaded URL,
                // and only that row is redrawn on the UI thread.
                val indexImage = this.activity.realDetailImages.find { t -> t == this.activity.localDetailImage }
                if (indexImage != null) {
                    val index = this.activity.realDetailImages.indexOf(indexImage)
                    if (index != -1) {
                        this.activity.realDetailImages[index] = fullPath
                    }
                    this.activity.runOnUiThread { this.activity.adapter.notifyItemChanged(index) }
                }
            }
        }
        this.activity.runOnUiThread {
            Logs.loge("debug", "url:${Constants.getImageDomain()}${request!!.objectKey}")
            this.activity.dismissProgressDialog()
        }
    }

    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        AppUtil.showShort("图片上传失败")
        if (request != null) {
            if (request.objectKey.contains("resource/activityImage/")) {
                // A failed detail upload drops its local placeholder from the list and redraws all
                // rows.
                this.activity.realDetailImages.remove(this.activity.localDetailImage)
                this.activity.runOnUiThread { this.activity.adapter.notifyDataSetChanged() }
            }
        }
        this.activity.dismissProgressDialog()
    }
}
