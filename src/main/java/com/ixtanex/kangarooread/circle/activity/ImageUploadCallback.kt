/*
 * Completion callback for one image in a batch upload, where each instance owns one slot of a
 * shared URL array. On success it writes the image domain plus the uploaded object key into that
 * slot. On failure it leaves the slot unchanged, shows a toast and appends a timestamped record of
 * both exceptions to a crash file. Either way it counts down the activity's latch once, so code
 * waiting on that latch is released after every upload finishes, whether it succeeded or failed.
 */
package com.ixtanex.kangarooread.circle.activity

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.date.DateUtils

// 图片上传回调
class ImageUploadCallback(
    private val array: Array<String?>,
    private val index: Int,
    private val activity: CreateOnlineActivityActivity
) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    override fun onFailure(
        request: PutObjectRequest?,
        clientException: ClientException?,
        serviceException: ServiceException?
    ) {
        AppUtil.showShort("图片上传失败")
        AppUtil.saveCrashInfo2File(
            "image",
            "${DateUtils.getDate2String(
                System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss"
            )}\nclientException\n${clientException}\nserviceException\n$serviceException"
        )
        if (activity.countDownLatch != null) {
            activity.countDownLatch!!.countDown()
        }
    }

    override fun onSuccess(
        request: PutObjectRequest?,
        result: PutObjectResult?
    ) {
        // The bounds check skips an out-of-range index, and that slot stays empty in the array.
        if (request != null && array.size > index) {
            array[index] = Constants.imageDomain + request.objectKey
        }
        if (activity.countDownLatch != null) {
            activity.countDownLatch!!.countDown()
        }
    }
}
