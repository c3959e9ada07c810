package com.ixtanex.kangarooread.device.activity

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.date.DateUtils
import kotlin.jvm.internal.Ref

/**
 * One page's audio upload. The uploaded URL replaces the local path in the page's list; when the
 * last of size uploads has succeeded the book's audios are submitted. A failure stops the submit,
 * and a later submit uploads only the pages still holding a local path.
 */
internal class UploadCallback(
    private val nativeAudioList: MutableList<String>,
    private val count: Ref.IntRef,
    private val size: Int,
    private val activity: RecordBookActivity,
    private val isBack: Boolean
) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
        // count is shared by all uploads of one submit. It is changed only on the UI thread, so
        // callbacks from upload threads cannot race on it.
        activity.runOnUiThread {
            if (request != null && nativeAudioList.isNotEmpty()) {
                // Only slot 0 of the page's list is replaced, because that slot holds the local
                // path being uploaded.
                nativeAudioList[0] = Constants.getImageDomain() + request.objectKey
            }
            count.element++
            if (count.element == size) {
                activity.submitAudio(isBack)
            }
        }
    }

    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        // The failure is written to the crash file before switching to the UI thread.
        AppUtil.saveCrashInfo2File("audio", "${DateUtils.getDate2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")}\nclientException\n$clientException\nserviceException\n$serviceException")
        activity.runOnUiThread {
            activity.dismissProgressDialog()
            AppUtil.showShort("音频上传失败，请重试")
        }
    }
}
