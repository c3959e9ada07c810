/*
 * Records the outcome of one image in a batch upload. On success, the image's URL is written into
 * the shared array at this callback's own index. Either way, the activity's countDownLatch is
 * counted down, so anything waiting on that latch resumes once every upload has reported.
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

internal class UploadImagesToOssCallback(private val array: Array<String?>, private val index: Int, private val activity: CreateCircleActivityActivity) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
        // An index beyond the array's size leaves the array unchanged, and a failed upload never
        // writes its slot.
        if (request != null && array.size > index) {
            array[index] = Constants.getImageDomain() + request.objectKey
        }
        activity.countDownLatch?.countDown()
    }

    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        AppUtil.showShort("图片上传失败")
        AppUtil.saveCrashInfo2File("image", "${DateUtils.getDate2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")}\nclientException\n$clientException\nserviceException\n$serviceException")
        activity.countDownLatch?.countDown()
    }
}
