/*
 * Tests RequestHelper.doBaseRequest directly on made-up paths. request sends one call and stores
 * whatever reaches the OnDataBack callbacks in the four fields. Each test sets a raw response,
 * calls request and asserts on those fields. Between two calls in one test, failure is reset to
 * null so the wait does not end on the earlier result.
 */
package com.ixtanex.kangarooread.net

import com.ixtanex.kangarooread.backend.BackendStandIn
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.login.activity.LoginV2Activity
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.home.entity.UserBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules every screen's request rests on: envelope codes, paging defaults and error messages. */
class RequestHelperTest : AppTest() {

    /**
     * The type the response data is parsed into; its title starts empty, so only a parsed answer
     * can make it 绘本.
     */
    class Page { var title: String = "" }

    /**
     * data, hasMore and count are set by onData; failure is set by onFail.
     */
    private var data: Page? = null
    private var hasMore: Boolean? = null
    private var count: String? = null
    private var failure: ResultStatusBean? = null

    /**
     * Blocks until either callback has run, so the asserts after a call always see its result.
     */
    private fun request(path: String) {
        RequestHelper.doBaseRequest(RuntimeEnvironment.getApplication(), 0, HashMap(), null, path,
            object : RequestHelper.OnDataBack<Page> {
                override fun onData(pData: Page?, more: Boolean?, dataCount: String?) { data = pData; hasMore = more; count = dataCount }
                override fun onFail(resultStatus: ResultStatusBean?) { failure = resultStatus }
            })
        waitUntil { data != null || failure != null }
    }

    @Test
    fun successParsesTheDataIntoTheCallbacksTypeWithPagingDefaults() {
        backend.setResponse("v1/page", """{"resultStatus":{"code":1000,"msg":"ok"},"data":{"title":"绘本"}}""")
        request("v1/page")
        assertEquals("绘本", data!!.title)
        // The envelope carries no paging fields, so hasMore defaults to false and count to "0".
        assertEquals(false, hasMore)
        assertEquals("0", count)
        assertNull(failure)
    }

    @Test
    fun signedOutCodesClearTheUserAndOnlySomeOpenTheLoginScreen() {
        val app = BaseApplication.getInstance()
        app.setUser(UserBean().apply { id = 7 })
        // Code 10002 passes its message through and signs the user out, but starts no activity.
        backend.setResponse("v1/gone", BackendStandIn.failure(10002, "账号已注销"))
        request("v1/gone")
        assertEquals("账号已注销", failure!!.message)
        assertFalse(app.isLogin)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        failure = null
        app.setUser(UserBean().apply { id = 7 })
        // Code 1001 signs the user out and also starts LoginV2Activity.
        backend.setResponse("v1/expired", BackendStandIn.failure(1001, "请重新登录"))
        request("v1/expired")
        assertFalse(app.isLogin)
        assertEquals(LoginV2Activity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun tooManyRequestsAndBrokenAnswersGetTheirMessages() {
        // An HTTP 429 with an empty body is reported with the too-many-requests message.
        backend.setResponse("v1/busy", 429, "")
        request("v1/busy")
        assertEquals("操作过于频繁，请1分钟后再试", failure!!.message)

        failure = null
        // A body that is not JSON is reported as a network connection error.
        backend.setResponse("v1/broken", "<html>")
        request("v1/broken")
        assertEquals("网络连接错误", failure!!.message)
    }
}
