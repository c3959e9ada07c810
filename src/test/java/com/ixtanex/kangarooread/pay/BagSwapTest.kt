/*
 * Drives swapping one book of the next bag. The bag screen lists eight books. A book's change
 * button opens the swap screen of in-stock and out-of-stock replacements. An out-of-stock pick
 * only toasts, while an in-stock pick opens a confirmation showing its tags. Confirming sends the
 * replace request with the bag order, new and old book ids, closes the swap screen and reloads the
 * bag. A tap on a book of the bag then opens a dialog with that book's tags.
 */
package com.ixtanex.kangarooread.pay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.activate_card.activity.ChangeReadBookActivity
import androidx.fragment.app.DialogFragment
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.activity.ConfirmBagV2Activity
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Swapping a book of the next bag. */
@Config(application = BaseApplication::class)
class BagSwapTest : AppTest() {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // Runs before each test, so every request goes out as user 7 with a token.
        BaseApplication.getInstance().setUser(UserBean().apply {
            id = 7; token = "tk-7"; accountVo.contactPhone = "13800000007"
        })
    }

    /**
     * Eight books with ids 1 to 8 and titles 书1 to 书8, each tagged 动物 and 友谊; those tags are the
     * ones expected in the book dialog at the end.
     */
    private val books = (1..8).joinToString(",", "[", "]") { "{\"id\":$it,\"saleTitle\":\"书$it\",\"tagArr\":[\"动物\",\"友谊\"]}" }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun aBookInTheNextBagIsSwappedForOneInStock() {
        backend.setData(Urls.GET_BAG_BOOK_LIST, books)
        // Book 31 is in stock and book 32 is not, which decides whether a tap toasts or opens the
        // confirmation.
        backend.setData(Urls.GET_REPLACE_GOODS, "[{\"id\":31,\"saleTitle\":\"新书\",\"haveStock\":true,\"tagArr\":[\"恐龙\",\"科普\"]},{\"id\":32,\"saleTitle\":\"借空\",\"haveStock\":false}]")
        backend.setData(Urls.REPLACE_BOOK, "true")
        // 12 is the bag order id that the replace request must send as bagOrderId.
        IntentHelper.showConfirmBagActivity(app, 12, 2, 3)
        val bag = open(ConfirmBagV2Activity::class.java)
        waitShown(bag, "书1")
        val rows = bag.findViewById<RecyclerView>(R.id.rv_book_list)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { visibleTexts(it).contains("书1") }.findViewById<View>(R.id.tv_change).performClick()
        val change = open(ChangeReadBookActivity::class.java)
        waitShown(change, "新书", "借空")
        val goods = change.findViewById<RecyclerView>(R.id.recyclerView)
        fun row(title: String) = (0 until goods.childCount).map { goods.getChildAt(it) }.first { visibleTexts(it).contains(title) }
        // The out-of-stock row only shows the borrowed-out toast and opens no confirmation.
        row("借空").performClick()
        assertEquals("暂时被借空啦", ShadowToast.getTextOfLatestToast())
        row("新书").performClick()
        // The confirmation is shown asynchronously, so the test waits for its dialog to be showing
        // before reading it.
        waitUntil { (change.supportFragmentManager.findFragmentByTag("ConfirmChangeBookDialogFragment") as DialogFragment?)?.dialog?.isShowing == true }
        val confirm = (change.supportFragmentManager.findFragmentByTag("ConfirmChangeBookDialogFragment") as DialogFragment).dialog!!
        // the new book's tags are shown in the confirmation
        assertTrue(visibleTexts(confirm.window!!.decorView).containsAll(listOf("恐龙", "科普")))
        confirm.findViewById<View>(R.id.ok).performClick()
        waitUntil { change.isFinishing }
        val sent = backend.getRequests(Urls.REPLACE_BOOK).single().jsonBody()
        // bagOrderId 12, newBookId 31 and oldBookId 1 come from the intent, the picked replacement
        // and the tapped bag row; featureType must be 4.
        assertEquals(listOf(12, 31, 1, 4), listOf(sent.getIntValue("bagOrderId"), sent.getIntValue("newBookId"), sent.getIntValue("oldBookId"), sent.getIntValue("featureType")))
        waitUntil { backend.getRequests(Urls.GET_BAG_BOOK_LIST).size == 2 } // the bag reloads
        // a book of the bag opens its detail with its tags
        waitShown(bag, "书1")
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { visibleTexts(it).contains("书1") }.performClick()
        // commonDialog returns the dialog opened from the bag screen's fragment manager.
        assertTrue(visibleTexts(commonDialog(bag.supportFragmentManager).window!!.decorView).containsAll(listOf("动物", "友谊")))
    }

}
