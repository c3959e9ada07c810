package com.ixtanex.kangarooread.deposit

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.deposit.activity.DepositListV2Activity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** My deposits (IntentHelper.showDepositListActivity): the list, and a refund request for one. */
class DepositTest : AppTest() {

    @Test
    fun aRefundIsRequestedForTheChosenDeposit() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.DEPOSIT_ORDER_LIST_V2, """{"depositList":[{"depositOrderId":41,"amount":199,"serviceName":"绘本年卡",
            "statusStr":"已支付","status":10,"timeType":"支付时间","payTime":1700000000000,"btnContext":"申请退还","applyBtnShow":true}]}""")
        backend.setData(Urls.DEPOSIT_ORDER_COMPELETE, """{"result":true,"msg":"押金将原路退回"}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showDepositListActivity(app)
        val screen = Robolectric.buildActivity(DepositListV2Activity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { visibleTexts(screen).contains("绘本年卡押金") }
        assertTrue(visibleTexts(screen).contains("¥199"))
        screen.findViewById<RecyclerView>(R.id.recyclerView).findViewById<View>(R.id.tv_deposit_operate).performClick()
        waitUntil { screen.supportFragmentManager.findFragmentByTag("CommonDialogFragment") != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag("CommonDialogFragment") as DialogFragment
        assertTrue(visibleTexts(dialog.dialog!!.window!!.decorView).contains("押金将原路退回"))
        assertTrue(backend.getRequests(String.format(Urls.DEPOSIT_ORDER_COMPELETE, 41)).isNotEmpty())
    }
}
