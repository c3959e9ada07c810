/*
 * Drives the deposit list screen against backend answers registered per URL. The list shows one
 * deposit, and tapping its operate button posts to the complete endpoint for order 41. The reply
 * then decides the path: result true shows its msg in a dialog, while needApply true opens the
 * apply screen. That screen checks the account fields before posting the refund request and
 * closing.
 */
package com.ixtanex.kangarooread.deposit

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.deposit.activity.ApplyReturnDepositActivity
import com.ixtanex.kangarooread.deposit.activity.DepositListV2Activity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** My deposits (IntentHelper.showDepositListActivity): the list, a refund request for one, and the account a refund needs. */
class DepositTest : AppTest() {

    @Test
    fun aRefundIsRequestedForTheChosenDeposit() {
        // A logged-in user is set before any screen opens.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // Answers are keyed by the URL template. applyBtnShow true makes the operate button appear
        // for this single deposit.
        backend.setData(Urls.DEPOSIT_ORDER_LIST_V2, """{"depositList":[{"depositOrderId":41,"amount":199,"serviceName":"绘本年卡",
            "statusStr":"已支付","status":10,"timeType":"支付时间","payTime":1700000000000,"btnContext":"申请退还","applyBtnShow":true}]}""")
        backend.setData(Urls.DEPOSIT_ORDER_COMPELETE, """{"result":true,"msg":"押金将原路退回"}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showDepositListActivity(app)
        val screen = open(DepositListV2Activity::class.java)
        // The list loads asynchronously, and the row title is serviceName followed by 押金.
        waitUntil { visibleTexts(screen).contains("绘本年卡押金") }
        assertTrue(visibleTexts(screen).contains("¥199"))
        // There is a single row, so the first tv_deposit_operate found belongs to order 41.
        screen.findViewById<RecyclerView>(R.id.recyclerView).findViewById<View>(R.id.tv_deposit_operate).performClick()
        val dialog = commonDialog(screen.supportFragmentManager)
        assertTrue(visibleTexts(dialog.window!!.decorView).contains("押金将原路退回"))
        // Calls are recorded under the filled-in path, so the template is formatted with 41 to
        // find them.
        assertTrue(backend.getRequests(String.format(Urls.DEPOSIT_ORDER_COMPELETE, 41)).isNotEmpty())
    }

    @Test
    fun aRefundThatNeedsAnAccountIsAppliedFor() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.DEPOSIT_ORDER_LIST_V2, """{"depositList":[{"depositOrderId":41,"amount":199,"serviceName":"绘本年卡",
            "statusStr":"已支付","status":10,"btnContext":"申请退还","applyBtnShow":true}]}""")
        // Because result is false with needApply true, the screen starts the apply activity
        // instead of showing a dialog, and depositOrderId carries the order over.
        backend.setData(Urls.DEPOSIT_ORDER_COMPELETE, """{"result":false,"needApply":true,"depositOrderId":41}""")
        backend.setData(Urls.APPLY_DEPOSIT, "true")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showDepositListActivity(app)
        val list = open(DepositListV2Activity::class.java)
        waitUntil { visibleTexts(list).contains("绘本年卡押金") }
        list.findViewById<RecyclerView>(R.id.recyclerView).findViewById<View>(R.id.tv_deposit_operate).performClick()
        // The apply screen is started by an intent, so the test waits for that intent before
        // open() builds it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val apply = open(ApplyReturnDepositActivity::class.java)
        apply.findViewById<EditText>(R.id.et_alipay_client).setText("wang@example.com")
        apply.findViewById<View>(R.id.btn).performClick()
        // Submitting with only the account filled shows a toast asking for the real name and stops
        // there.
        assertEquals("请输入支付宝账号对应的真实姓名", ShadowToast.getTextOfLatestToast())
        apply.findViewById<EditText>(R.id.et_name).setText("王小明")
        apply.findViewById<View>(R.id.btn).performClick()
        waitUntil { apply.isFinishing }
        // single() also proves that the incomplete first click sent nothing.
        val sent = backend.getRequests(Urls.APPLY_DEPOSIT).single().jsonBody()
        // The order id from the complete reply, the typed account as aliPayClient and the typed
        // name as certification make up the body.
        assertEquals(41, sent.getIntValue("depositOrderId"))
        assertEquals("wang@example.com", sent.getString("aliPayClient"))
        assertEquals("王小明", sent.getString("certification"))
        assertEquals("信息提交成功，款项预计在7工作日内到账", ShadowToast.getTextOfLatestToast())
    }
}
