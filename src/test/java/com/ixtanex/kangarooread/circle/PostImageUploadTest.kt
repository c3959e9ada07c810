/*
 * Checks that AliYunPutClient.putImage uploads a local file to the local test backend. The backend
 * starts in a temp folder, and its base URL is set as the Constants.HOST_KEY system property. The
 * upload runs asynchronously, and either OSS callback releases a latch. The test then checks the
 * object key and that the backend's last request was a PUT to that key. The @After step stops the
 * backend and clears the property, so later tests do not reach it.
 */
package com.ixtanex.kangarooread.circle

import android.app.Application
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtanex.kangarooread.backend.BackendStandIn
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs on a plain Application, so BaseApplication's start-up does not run for this test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostImageUploadTest {

    @After
    fun stop() {
        BackendStandIn.stop()
        // Clearing the host property here keeps it from leaking into other tests in the same JVM.
        System.clearProperty(Constants.HOST_KEY)
    }

    @Test
    fun imageIsPutToTheStoreUnderTheCallersFolder() {
        val backend = BackendStandIn.start(Files.createTempDirectory("backend").toFile())
        // Set before the client is built, so the upload goes to this backend; the PUT check at the
        // end depends on it.
        System.setProperty(Constants.HOST_KEY, backend.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // The file's content is never checked; only its .jpg name shows up in the key.
        val image = File(app.cacheDir, "a.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Either callback counts the latch down, so await returns on success or on failure.
        val latch = CountDownLatch(1)
        var key = ""
        var failure: String? = null
        AliYunPutClient(app).putImage(image.absolutePath, "resource/post/", object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                key = request!!.objectKey
                latch.countDown()
            }

            override fun onFailure(request: PutObjectRequest?, c: ClientException?, s: ServiceException?) {
                failure = "$c $s"
                latch.countDown()
            }
        })
        // Waits at most 20 seconds; a false result (timeout) fails the test here.
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        // Runs any work the upload posted to the main looper before the assertions read its
        // results.
        shadowOf(Looper.getMainLooper()).idle()
        // Checked before the key, so an upload error shows its exception text rather than an empty
        // key.
        assertEquals(null, failure)
        // For example, "resource/post/<name>.jpg": the key takes the folder passed to putImage and
        // the file's extension.
        assertTrue(key, key.startsWith("resource/post/") && key.endsWith(".jpg"))
        val put = backend.requests.last()
        assertEquals("PUT", put.method)
        // The key must be the tail of the PUT request's path.
        assertTrue(put.path, put.path.endsWith(key))
    }
}
