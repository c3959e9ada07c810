package com.ixtanex.kangarooread.member.activity

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.Logs

/**
 * Collects one book's uploaded URLs and counts the shared latch down once all its images are in.
 */
class DamageImageUploadCallback(private val bean: ReadBookBean, private val activity: ReportDamageActivity ) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    private var failureCounted = false
    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
        if (request != null) {
            // the store answers each upload on its own thread: one at a time, so no URL is lost
            synchronized(bean) {
                bean.realUploadImgs.add(Constants.getImageDomain() + request.objectKey)
                Logs.loge("debug", "id:${bean.id}报损:${Constants.getImageDomain() + request.objectKey}")
                Logs.loge("debug", "id:${bean.id}报损:${bean.realUploadImgs.size} / ${bean.damageImgs.filter { it != activity.defaultAddImg }.size}")
                // Counts down only when the URL count matches the picked image count, so each book
                // releases one count on success.
                if (bean.damageImgs.filter { it != activity.defaultAddImg }.size == bean.realUploadImgs.size) {
                    Logs.loge("debug", "id:${bean.id}报损全部完毕")
                    activity.countDownLatch?.countDown()
                }
            }

        } else {
            AppUtil.showShort("图片上传失败")
        }
    }

    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        AppUtil.showShort("图片上传失败")
        // The first failure counts down once for this book, so the waiter is not held; further
        // failures for the same book do not count down again.
        synchronized(bean) {
            if (!failureCounted) {
                failureCounted = true
                activity.countDownLatch?.countDown()
            }
        }
    }
}
