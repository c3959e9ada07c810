/*
 * Drives the address list and address form screens against a scripted backend, then checks what
 * each save, default change and delete sends and what the screens show afterwards. Every test
 * starts signed in as user 5. Each test scripts a backend reply with setData before the tap that
 * triggers the request. It then waits for the request or for the screen to finish before reading
 * the requests back. The private helpers fill the form by walking the area picker dialog one level
 * per tap: province, then city, then area.
 */
package com.ixtanex.kangarooread.member

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.AddAddressActivity
import com.ixtanex.kangarooread.member.activity.MyAddressListActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Shipping addresses: a new address picked from the province/city/area tree reaches the backend
 * and shows in the list; the form refuses an incomplete address with the code's messages. */
class AddressTest : AppTest() {

    /**
     * Runs before every test, so the list and form screens always see a signed-in user with id 5
     * and token tk-5.
     */
    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
    }

    @Test
    fun aNewAddressWithProvinceCityAndAreaReachesTheBackendAndShowsInTheList() {
        // An empty list reply lets the list screen load with no rows before its add button is
        // tapped.
        backend.setData(Urls.GET_USER_ADDRESS_LIST, "[]")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMyAddressListActivity(app, true)
        // The list is built from the intent the helper actually started, so the extra passed as
        // true reaches the activity.
        val list = Robolectric.buildActivity(MyAddressListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Waiting for the first list request makes the add tap happen after the screen has begun
        // its first load.
        waitUntil { backend.getRequests(Urls.GET_USER_ADDRESS_LIST).isNotEmpty() }
        list.get().findViewById<View>(R.id.tv_actionbar_right).performClick()

        val form = open(AddAddressActivity::class.java)
        fillNewAddress(form)
        // The area field joins the three picked names with single spaces, in picking order.
        assertEquals("广东省 深圳市 福田区", form.findViewById<TextView>(R.id.tv_area_info).text.toString())
        // The list reply is switched to the new row before saving, so the reload after returning
        // to the list finds it.
        backend.setData(Urls.GET_USER_ADDRESS_LIST, """[{"id":31,"name":"王小明","phone":"13900002222",
            "province":"广东省","city":"深圳市","county":"福田区","address":"科技园1号","defaultFlag":1}]""")
        // The add endpoint answers true; the wait below holds until the form finishes after this
        // reply.
        backend.setData(Urls.ADD_ADDRESS, "true")
        form.findViewById<View>(R.id.tv_actionbar_right).performClick()
        waitUntil { form.isFinishing }

        // single() fails the test if the form sent the add request twice or not at all.
        val sent = backend.getRequests(Urls.ADD_ADDRESS).single().jsonBody()
        assertEquals("王小明", sent.getString("name"))
        assertEquals("13900002222", sent.getString("phone"))
        assertEquals("广东省", sent.getString("province"))
        assertEquals("深圳市", sent.getString("city"))
        assertEquals("福田区", sent.getString("county"))
        assertEquals("科技园1号", sent.getString("address"))

        // Pausing and resuming the list makes it ask for the list again; the wait then holds until
        // the scripted row is drawn.
        list.pause().resume()
        // A list row joins province, city, area and street with no spaces, unlike the spaced area
        // field on the form.
        waitUntil { visibleTexts(list.get()).contains("广东省深圳市福田区科技园1号") }
        assertTrue(visibleTexts(list.get()).contains("王小明"))
    }

    @Test
    fun anAddressWithoutAreaIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        // The form is opened directly with 0, with no list screen behind it.
        IntentHelper.showAddAddressActivity(app, 0)
        val form = open(AddAddressActivity::class.java)
        form.findViewById<EditText>(R.id.et_name).setText("王小明")
        // A seven-digit phone is refused before the area is checked, so the first toast is about
        // the phone even though the area is also empty.
        form.findViewById<EditText>(R.id.et_phone).setText("1390000")
        form.findViewById<View>(R.id.tv_actionbar_right).performClick()
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast())
        // With an eleven-digit phone the phone check passes, and the empty area becomes the next
        // refusal.
        form.findViewById<EditText>(R.id.et_phone).setText("13900002222")
        form.findViewById<View>(R.id.tv_actionbar_right).performClick()
        assertEquals("请选择地区信息", ShadowToast.getTextOfLatestToast())
        // Settling first gives any stray request time to be sent before asserting that none
        // reached the add endpoint.
        settle(200)
        assertTrue(backend.getRequests(Urls.ADD_ADDRESS).isEmpty())
    }

    @Test
    fun aNewAddressSwitchedToDefaultIsSentAsTheDefault() {
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showAddAddressActivity(app, 0)
        val form = open(AddAddressActivity::class.java)
        fillNewAddress(form)
        form.findViewById<SwitchButton>(R.id.switch_button).isChecked = true
        // waitFrames keeps running frames until the switch reports checked, so the save tap reads
        // it as on.
        waitFrames { form.findViewById<SwitchButton>(R.id.switch_button).isChecked }
        backend.setData(Urls.ADD_ADDRESS, "true")
        form.findViewById<View>(R.id.tv_actionbar_right).performClick()
        waitUntil { form.isFinishing }
        // A checked switch is sent as defaultFlag 1 in the add body.
        assertEquals(1, backend.getRequests(Urls.ADD_ADDRESS).single().jsonBody().getIntValue("defaultFlag"))
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun anAddressIsEditedMadeDefaultAndDeletedFromTheList() {
        // Row 0 holds id 31, which is already the default; row 1 holds id 32, which is not.
        backend.setData(Urls.GET_USER_ADDRESS_LIST, """[
            {"id":31,"name":"王小明","phone":"13900002222","province":"广东省","city":"深圳市","county":"福田区","address":"科技园1号","defaultFlag":1},
            {"id":32,"name":"李华","phone":"13900003333","province":"北京市","city":"北京市","county":"海淀区","address":"中关村2号","defaultFlag":0}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMyAddressListActivity(app, true)
        val list = open(MyAddressListActivity::class.java)
        waitUntil { visibleTexts(list).contains("北京市北京市海淀区中关村2号") }

        // Editing row 1 opens the form filled from that row; the wait holds until the name field
        // shows that row's name.
        rowChild(list, 1, R.id.tv_edit_address).performClick()
        val form = open(AddAddressActivity::class.java)
        waitUntil { form.findViewById<EditText>(R.id.et_name).text.toString() == "李华" }
        assertEquals("北京市 北京市 海淀区", form.findViewById<TextView>(R.id.tv_area_info).text.toString())
        form.findViewById<EditText>(R.id.et_name).setText("李小华")
        backend.setData(Urls.UPDATE_ADDRESS, "true")
        form.findViewById<View>(R.id.tv_actionbar_right).performClick()
        waitUntil { form.isFinishing }
        // The update carries the row's id 32 and the unchanged county next to the new name, so the
        // whole address is sent again.
        val sent = backend.getRequests(Urls.UPDATE_ADDRESS).single().jsonBody()
        assertEquals(32, sent.getIntValue("id"))
        assertEquals("李小华", sent.getString("name"))
        assertEquals("海淀区", sent.getString("county"))

        backend.setData(Urls.SET_DEFAULT_ADDRESS, "true")
        // Row 0 is already the default, so tapping its set-default shows no confirmation, which
        // the missing CommonDialogFragment proves after settling.
        rowChild(list, 0, R.id.tv_set_default_address).performClick()
        settle(200)
        assertTrue("the default address asks nothing", list.supportFragmentManager.findFragmentByTag("CommonDialogFragment") == null)
        // Row 1 asks first; the request is sent only after confirm taps OK, and its query names
        // the row's id 32.
        rowChild(list, 1, R.id.tv_set_default_address).performClick()
        confirm(list)
        waitUntil { backend.getRequests(Urls.SET_DEFAULT_ADDRESS).isNotEmpty() }
        assertEquals("userAddressId=32", backend.getRequests(Urls.SET_DEFAULT_ADDRESS).single().query)

        backend.setData(Urls.DELETE_ADDRESS, "true")
        // Deleting row 0 also asks first and sends id 31, so the rows keep their scripted order
        // after the default change.
        rowChild(list, 0, R.id.iv_delete_address).performClick()
        confirm(list)
        waitUntil { backend.getRequests(Urls.DELETE_ADDRESS).isNotEmpty() }
        assertEquals("userAddressId=31", backend.getRequests(Urls.DELETE_ADDRESS).single().query)
    }

    private fun rowChild(list: MyAddressListActivity, row: Int, id: Int): View {
        // Settling lets pending layout run so the rows are attached; getChildAt only reaches
        // laid-out rows, so a row off screen would be null.
        settle(100)
        return list.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(row).findViewById(id)
    }

    /**
     * The list's confirmation dialogs live in the activity's fragment manager, which is what
     * dialogOk is given.
     */
    private fun confirm(list: MyAddressListActivity) = dialogOk(list.supportFragmentManager)

    /** Taps the row showing [label] on the picker's current pages. */
    private fun pick(dialog: Dialog, label: String) {
        // Idling first runs whatever the previous tap posted, so the picker shows its next page
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idle()
        val root = dialog.window!!.decorView
        // The dialog window is measured and laid out by hand, at 1080 wide and at most 1920 tall,
        // so its RecyclerViews create row views to search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
        val rows = ArrayList<View>()
        // walk recurses through view groups but stops at each RecyclerView and checks only that
        // list's direct rows for a matching tv_address text.
        fun walk(v: View) {
            if (v is RecyclerView) {
                for (i in 0 until v.childCount) {
                    val row = v.getChildAt(i)
                    if (row.findViewById<TextView>(R.id.tv_address)?.text?.toString() == label) rows.add(row)
                }
            } else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        assertTrue("no row $label", rows.isNotEmpty())
        // If several lists show the same label, the first row found in tree order is tapped.
        rows.first().performClick()
        // Idling after the tap runs the picker's response, so the next page or the area text is in
        // place before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Fills the form with 王小明, 13900002222, an area picked as 广东省 / 深圳市 / 福田区, and 科技园1号. */
    private fun fillNewAddress(form: AddAddressActivity) {
        form.findViewById<EditText>(R.id.et_name).setText("王小明")
        form.findViewById<EditText>(R.id.et_phone).setText("13900002222")
        form.findViewById<View>(R.id.tv_area_info).performClick()
        // The area tap opens the picker as the latest dialog; the same dialog takes all three
        // picks, one per level.
        val picker = ShadowDialog.getLatestDialog()
        pick(picker, "广东省")
        pick(picker, "深圳市")
        pick(picker, "福田区")
        form.findViewById<EditText>(R.id.et_address).setText("科技园1号")
    }
}
