/*
 * Handles the result of one OSS image upload for a post. On success it stores the image's full
 * address, the image domain followed by the object key, in this upload's slot of a shared array.
 * On failure it writes both exceptions to a crash file and leaves that slot unchanged. In both
 * cases it counts down the activity's latch, so code waiting on the latch can go on once every
 * upload has reported, whether it succeeded or failed.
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

internal class PostImageUploadCallback(
    private val array: Array<String>,
    private val index: Int,
    private val activity: SendPostV2Activity
) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    override fun onFailure(
        request: PutObjectRequest?,
        clientException: ClientException?,
        serviceException: ServiceException?
    ) {
        AppUtil.saveCrashInfo2File(
            "image", DateUtils.getDate2String(
                System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss"
            ) + "\n" + "clientException\n" + clientException + "\n" + "serviceException\n" + serviceException
        )
        activity.apply {
            if (countDownLatch != null) {
                countDownLatch!!.countDown()
            }
        }
    }

    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
        request?.let { putObjectRequest ->
            if (array.size > index) {
                array[index] = Constants.getImageDomain() + putObjectRequest.objectKey
            }
        }
        activity.apply {
            if (countDownLatch != null) {
                countDownLatch!!.countDown()
            }
        }
    }
}
