/*
 * Compresses a list of local image paths with Luban and uploads each result to OSS under
 * resource/post/, reporting progress to an OnCompressUploadListener. compressImage calls
 * onUploadImageStart on Main, then on an IO dispatcher compresses the images, starts one
 * asynchronous put per file and sets countDownLatch to the file count. Each success or failure
 * callback counts down once, and wait blocks until the count reaches zero before passing the URL
 * array to onUploadImageFinish.
 */
package com.ixtanex.kangarooread.utils

import android.content.Context
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.date.DateUtils
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban

class CompressUploadImage (private val context : Context){

    private val ossClient: AliYunPutClient by lazy {
        AliYunPutClient(context)
    }

    /**
     * Replaced on every compressImage call; upload callbacks decrement whichever latch the field
     * holds when they fire.
     */
    var countDownLatch : CountDownLatch? = null

    interface OnCompressUploadListener{
        fun onUploadImageStart()

        fun onUploadImageFinish(array: Array<String?>)
    }

    private fun compress(imageList: List<String>) : List<File>{
        // Images under Luban's 300 KB ignore threshold are left uncompressed; empty paths are
        // filtered out before loading.
        return Luban.with(context).load(imageList).ignoreBy(300).setTargetDir(context.getExternalFilesDir("compress")?.absolutePath).filter{ path ->
            !TextUtils.isEmpty(path)
        }.get()
    }

    suspend fun compressImage(imageList: List<String>, listener: OnCompressUploadListener) {
        withContext(Dispatchers.Main){
            listener.onUploadImageStart()
        }
        withContext(Dispatchers.IO){
            val listResult = compress(imageList)
            // Slot i belongs to the i-th compressed file and stays null if that upload fails, so
            // the finish array keeps input order.
            val array = arrayOfNulls<String>(listResult.size)
            countDownLatch = CountDownLatch(listResult.size)
            listResult.forEachIndexed { index, file ->
                ossClient.putImage(file.absolutePath, "resource/post/", object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        if (request != null && array.size > index) {
                            array[index] = Constants.getImageDomain() + request.objectKey
                        }
                        countDownLatch?.countDown()

                    }

                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        // A failure is logged with a timestamp to a crash file and still counts
                        // down, so a failed upload cannot stall the wait.
                        AppUtil.saveCrashInfo2File("image", DateUtils.getDate2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n" +
                                "clientException\n" + clientException + "\n" +
                                "serviceException\n" + serviceException)
                        countDownLatch?.countDown()
                    }
                })

            }
            wait(array, listener)
        }
    }

    private suspend fun wait(array: Array<String?>, listener: OnCompressUploadListener){
        withContext(Dispatchers.IO) {
            // With zero files the latch starts at zero, await returns at once and the listener
            // gets an empty array.
            countDownLatch?.await()
            // Runs on an IO thread, so a listener must switch to Main itself before touching
            // views.
            listener.onUploadImageFinish(array)
        }
    }
}
