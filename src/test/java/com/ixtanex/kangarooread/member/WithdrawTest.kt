/*
 * Drives the rewards flow under Robolectric: a signed-in member opens the award manager, taps
 * through to the withdraw screen and submits amounts that the screen must refuse. The award,
 * contract-status and bank-card answers are set before the award page opens, because the page
 * reads them as it loads. Each wait polls until fetched data is on screen, and only then does the
 * next tap happen, so no click lands on a half-loaded page.
 */
package com.ixtanex.kangarooread.member

import android.view.View
import android.widget.EditText
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.AwardManagerActivity
import com.ixtanex.kangarooread.member.activity.WithdrawActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Rewards: the award page shows the balance; a withdrawal above it or under 50 is refused. */
class WithdrawTest : AppTest() {

    @Before
    fun signIn() {
        // Before each test, sets user 5 with a token so that every screen opens for a signed-in
        // member.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
    }

    /**
     * Returns the withdraw screen only after its bank line is shown, so every test starts with the
     * 80.5 balance loaded. The card number ending 2222 appears masked, with only its last four
     * digits shown.
     */
    private fun openWithdraw(): WithdrawActivity {
        backend.setData(Urls.REFER_AWARD, """{"availableAward":80.5,"thisMonthAward":12,"totalAward":300}""")
        backend.setData(Urls.CHECK_CONTRACT_STATUS, """{"signedContract":3,"needRealName":false}""")
        backend.setData(Urls.GET_USER_BANK_CARD_LIST, """[{"id":3,"cardHolder":"王小明","cardNo":"6222000011112222","depositBank":"招商银行"}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showAwardManagerActivity(app)
        val award = open(AwardManagerActivity::class.java)
        // Seeing 80.5 proves the REFER_AWARD answer has reached the page before the withdraw
        // button is tapped.
        waitUntil { visibleTexts(award).contains("80.5") }
        award.findViewById<View>(R.id.tv_to_withdraw).performClick()
        // Waits until the tap has started an activity, and only then opens WithdrawActivity.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val screen = open(WithdrawActivity::class.java)
        waitUntil { visibleTexts(screen).contains("提现到：招商银行 (***2222)") }
        return screen
    }

    @Test
    fun aWithdrawalAboveTheBalanceIsRefused() {
        val screen = openWithdraw()
        // 100 is above the 80.5 balance, so the over-balance toast comes first. The later 30 is
        // within the balance but under the minimum of 50, so it gets the minimum toast.
        screen.findViewById<EditText>(R.id.et_amount).setText("100")
        screen.findViewById<View>(R.id.tv_btn).performClick()
        assertEquals("提款金额超过可提现金额", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_amount).setText("30")
        screen.findViewById<View>(R.id.tv_btn).performClick()
        assertEquals("奖励提现限制50元起", ShadowToast.getTextOfLatestToast())
        // Pauses so that any request still queued could go out; neither refused amount may have
        // sent a withdraw request.
        settle(200)
        assertTrue(backend.getRequests(Urls.APPLY_WITHDRAW).isEmpty())
    }

    @Test
    fun anAmountLeftAsALonePointIsRefusedAsUnderTheMinimum() {
        val screen = openWithdraw()
        // Typing 5. and then deleting the 5 leaves a lone decimal point.
        screen.findViewById<EditText>(R.id.et_amount).setText("5.")
        screen.findViewById<EditText>(R.id.et_amount).text.delete(0, 1)
        // Pins the field to exactly ".", so the click below tests that text. The screen must count
        // it as under 50 and show the minimum toast.
        assertEquals(".", screen.findViewById<EditText>(R.id.et_amount).text.toString())
        screen.findViewById<View>(R.id.tv_btn).performClick()
        assertEquals("奖励提现限制50元起", ShadowToast.getTextOfLatestToast())
    }
}
