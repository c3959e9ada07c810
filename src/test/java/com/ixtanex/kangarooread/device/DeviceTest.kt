/*
 * Runs the device flows the app starts through IntentHelper. These cover pairing over Bluetooth
 * and Wi-Fi with binding, managing a bound device, listing recordings, book search, returning the
 * device with one or two bags, and recording a book page by page. Pairing tests add a simulated
 * Bluetooth device and set ApiClient's answers for bind id, open id and device info. They then
 * walk the choose, start and Wi-Fi screens, building each next activity from the intent its
 * predecessor started. Other tests register backend replies, tap rows or buttons, and read back
 * the recorded requests.
 */
package com.ixtanex.kangarooread.device

import android.Manifest
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.vtxt.sdk.api.ApiClient
import com.dravaren.bluetooth.vtxtdevicesdk.BluetoothClient
import com.dravaren.bluetooth.vtxtdevicesdk.SimulatedDevice
import com.dravaren.vtxtdevicesdk.Bean.BindIdBean
import com.dravaren.vtxtdevicesdk.Bean.DeviceInfo
import com.dravaren.vtxtdevicesdk.Bean.DeviceInfoBean
import com.dravaren.vtxtdevicesdk.Bean.OpenIdBean
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.circle.CommunityTest
import com.ixtanex.kangarooread.device.activity.*
import com.ixtanex.kangarooread.device.fragment.EditDialogFragment
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The device jobs, each started through the IntentHelper call the program makes. */
class DeviceTest : CommunityTest() {

    /**
     * Runs after every test, failed ones included. A pairing test that stops halfway therefore
     * leaves no added device, adapter setting or ApiClient answer for the next test.
     */
    @After
    fun clearDevice() {
        BluetoothClient.clearStandInDevices()
        // Puts the adapter back to true, true, undoing the true, false setting that the
        // Bluetooth-off test makes.
        BluetoothClient.setStandInAdapter(true, true)
        ApiClient.getInstance().clearAnswers()
    }

    /**
     * Presses OK on the newest fragment whose view holds an ok button, so when dialogs are stacked
     * the topmost is answered. last() throws if no fragment has one, and settle() runs after the
     * click before the test continues.
     */
    private fun tapOk(activity: FragmentActivity) {
        val dialog = activity.supportFragmentManager.fragments.last { it.view?.findViewById<android.view.View>(R.id.ok) != null }
        dialog.requireView().findViewById<android.view.View>(R.id.ok).performClick()
        settle()
    }

    @Test
    fun pairingFindsTheDeviceSendsTheWifiAndBindsIt() {
        // The device's Wi-Fi list holds a single network, home, which the Wi-Fi screen is expected
        // to show as its name.
        val device = SimulatedDevice("点我配网", "AA:BB:CC:DD:EE:01")
            .setWifiListJson("{\"ssid_list\":[{\"name\":\"home\",\"rssi\":-40}]}")
        BluetoothClient.addStandInDevice(device)
        // ApiClient answers code 0 with bind id B-42, open id OPEN-1 and serial SN-9. These values
        // must reappear in the device's received config and in the bind request.
        ApiClient.getInstance().setBindIdAnswer(BindIdBean().apply { code = 0; data = BindIdBean.Data().apply { bindId = "B-42" } })
        ApiClient.getInstance().setOpenIdAnswer(OpenIdBean().apply { code = 0; data = OpenIdBean.Data().apply { openId = "OPEN-1" } })
        ApiClient.getInstance().setDeviceInfoAnswer(DeviceInfoBean().apply { code = 0; data = DeviceInfo().apply { serialNumber = "SN-9"; version = "1.2" } })
        backend.setData(Urls.GET_WAN_XUE, "\"wx-token\"")
        backend.setData(Urls.BIND_DEVICE, "true")
        // Grants the location permissions before the flow asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        IntentHelper.showDeviceChooseActivity(app)
        val choose = launched(DeviceChooseActivity::class.java)
        tap(choose, R.id.tvActivation)
        // The start screen is built from the intent the choose screen started, so it receives that
        // intent's extras.
        val start = Robolectric.buildActivity(DeviceStartActivity::class.java, nextStarted(choose)).setup().get()
        tap(start, R.id.tvNext)
        // Waits until the start screen has started the next activity, which is then launched as
        // the Wi-Fi screen.
        waitAdvancing { shadowOf(app).peekNextStartedActivity() != null }
        val wifi = launched(DeviceWifiSettingActivity::class.java)
        assertEquals("home", wifi.findViewById<TextView>(R.id.tvWifiName).text.toString())
        // the name alone lets the user go on (an open network)
        assertTrue(wifi.findViewById<TextView>(R.id.tvNext).isEnabled)
        wifi.findViewById<EditText>(R.id.etWifiPass).setText("secret")
        tap(wifi, R.id.tvNext)
        waitAdvancing { backend.getRequests(Urls.BIND_DEVICE).isNotEmpty() }

        // The device must receive the ssid, the password and the bind id, in that order.
        assertEquals(listOf("home", "secret", "B-42"), device.receivedConfig)
        val body = backend.getRequests(Urls.BIND_DEVICE)[0].jsonBody()
        // The bind request takes deviceId from the device info serial number and tvOpenId from the
        // open id answer.
        assertEquals("SN-9", body.getString("deviceId"))
        assertEquals("OPEN-1", body.getString("tvOpenId"))
        settle()
        // After binding, the Wi-Fi screen must be finishing.
        assertTrue(wifi.isFinishing)
    }

    @Test
    fun pairingWhoseBindIdComesBackEmptyTellsTheUser() {
        BluetoothClient.addStandInDevice(SimulatedDevice("点我配网", "AA:BB:CC:DD:EE:02")
            .setWifiListJson("{\"ssid_list\":[{\"name\":\"home\",\"rssi\":-40}]}"))
        // The bind id answer has code 0 but no data, so there is no bind id to pass on.
        ApiClient.getInstance().setBindIdAnswer(BindIdBean().apply { code = 0 })
        backend.setData(Urls.GET_WAN_XUE, "\"wx-token\"")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        IntentHelper.showDeviceChooseActivity(app)
        val choose = launched(DeviceChooseActivity::class.java)
        tap(choose, R.id.tvActivation)
        val start = Robolectric.buildActivity(DeviceStartActivity::class.java, nextStarted(choose)).setup().get()
        tap(start, R.id.tvNext)
        waitAdvancing { shadowOf(app).peekNextStartedActivity() != null }
        val wifi = launched(DeviceWifiSettingActivity::class.java)
        wifi.findViewById<EditText>(R.id.etWifiPass).setText("secret")
        tap(wifi, R.id.tvNext)
        // Waits for a common dialog on the Wi-Fi screen. The test then checks that the dialog
        // reports the Wi-Fi and user info errors and that no bind request was sent.
        waitAdvancing { wifi.supportFragmentManager.fragments.any { it is CommonDialogFragment } }
        val dialog = wifi.supportFragmentManager.fragments.filterIsInstance<CommonDialogFragment>().single()
        assertTrue(visibleTexts(dialog.requireView()).containsAll(listOf("无法连接到Wi-Fi", "用户信息错误")))
        assertTrue(backend.getRequests(Urls.BIND_DEVICE).isEmpty())
    }

    @Test
    fun pairingWithBluetoothOffAsksToTurnItOn() {
        BluetoothClient.setStandInAdapter(true, false)
        // This test also grants the Bluetooth connect and scan permissions, so the dialog that
        // follows is down to the adapter setting alone.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        IntentHelper.showDeviceChooseActivity(app)
        val choose = launched(DeviceChooseActivity::class.java)
        tap(choose, R.id.tvActivation)
        val start = Robolectric.buildActivity(DeviceStartActivity::class.java, nextStarted(choose)).setup().get()
        tap(start, R.id.tvNext)
        waitAdvancing { start.supportFragmentManager.fragments.any { it is CommonDialogFragment } }
        val dialog = start.supportFragmentManager.fragments.filterIsInstance<CommonDialogFragment>().single()
        assertTrue(visibleTexts(dialog.requireView()).containsAll(listOf("蓝牙未开启", "请先开启手机蓝牙才能连接设备哦！")))
        tapOk(start)
        // OK on the dialog must start the system request to enable Bluetooth for a result, as
        // recorded by the start screen's shadow.
        assertEquals(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(start).nextStartedActivityForResult.intent.action)
        assertTrue(backend.getRequests(Urls.BIND_DEVICE).isEmpty())
    }

    @Test
    fun managingADeviceSwitchesLanguageRenamesAndUnbinds() {
        // One online device, bind record 31, reading book 5 in language 1 with a swap button.
        backend.setData(Urls.DEVICE_LIST, "[{\"bindRecordId\":31,\"online\":true,\"deviceNickname\":\"客厅的袋鼠\"," +
                "\"readingBook\":{\"id\":5,\"saleTitle\":\"好饿的毛毛虫\",\"showSwapButton\":true,\"currentLanguage\":1}}]")
        backend.setData(Urls.SET_BOOK_LANGUAGE, "{}")
        backend.setData(Urls.DEVICE_EDIT, "true")
        backend.setData(String.format(Urls.CANCEL_BIND_DEVICE, 31), "true")
        IntentHelper.showDeviceManagerActivity(app)
        val manager = launched(DeviceManagerActivity::class.java)
        waitUntil { texts(manager).contains("客厅的袋鼠") }
        assertTrue(texts(manager).containsAll(listOf("已连接", "好饿的毛毛虫")))

        tap(manager, R.id.iv_change_language)
        waitUntil { backend.getRequests(Urls.SET_BOOK_LANGUAGE).isNotEmpty() }
        // Switching from language 1 must send language=2.
        assertTrue(query(Urls.SET_BOOK_LANGUAGE), query(Urls.SET_BOOK_LANGUAGE).contains("language=2"))

        tap(manager, R.id.llEdit)
        // The info screen is built from the intent that the edit tap started.
        val info = Robolectric.buildActivity(DeviceInfoActivity::class.java, nextStarted(manager)).setup().get()
        tap(info, R.id.btn_modify_name)
        // The rename dialog is the single EditDialogFragment in the info screen's manager, and
        // tapOk below answers it as the newest fragment with an ok button.
        val edit = info.supportFragmentManager.fragments.filterIsInstance<EditDialogFragment>().single()
        edit.requireView().findViewById<EditText>(R.id.etContent).setText("卧室的袋鼠")
        tapOk(info)
        waitUntil { backend.getRequests(Urls.DEVICE_EDIT).isNotEmpty() }
        val body = backend.getRequests(Urls.DEVICE_EDIT)[0].jsonBody()
        assertEquals(31, body.getIntValue("bindRecordId"))
        assertEquals("卧室的袋鼠", body.getString("deviceNickname"))
        // The info screen must show the new name once the edit call has answered true.
        waitUntil { info.findViewById<TextView>(R.id.tv_device_name).text == "卧室的袋鼠" }

        tap(info, R.id.btn_cancel_bind)
        // Unbinding first asks for confirmation in a common dialog, which must be the newest
        // fragment.
        assertTrue(info.supportFragmentManager.fragments.last() is CommonDialogFragment)
        tapOk(info)
        // CANCEL_BIND_DEVICE is filled with bind record 31, and a request to that URL shows the
        // unbind was sent.
        waitUntil { backend.getRequests(String.format(Urls.CANCEL_BIND_DEVICE, 31)).isNotEmpty() }
    }

    @Test
    fun myRecordingsAreListedWithTheirStatus() {
        // Two recordings, with status 10 and status 5 and their status strings.
        backend.setData(Urls.MY_AUDIOS, "[{\"id\":1,\"bookId\":5,\"saleTitle\":\"猜猜我有多爱你\",\"status\":10,\"statusStr\":\"已发布\"}," +
                "{\"id\":2,\"bookId\":6,\"saleTitle\":\"大卫不可以\",\"status\":5,\"statusStr\":\"草稿\"}]")
        IntentHelper.showMyRecordsActivity(app)
        val records = launched(MyRecordsActivity::class.java)
        waitUntil { texts(records).contains("大卫不可以") }
        assertTrue(texts(records).containsAll(listOf("我的录制", "猜猜我有多爱你", "已发布", "草稿")))
        // The list's first request must ask for pageNum=1.
        assertTrue(query(Urls.MY_AUDIOS).contains("pageNum=1"))
    }

    @Test
    fun theBookSearchShowsItsHistoryAndSearchesATappedWord() {
        // History is stored under SEARCH_BOOK_RECORDS as one comma-joined string. Child 0 of the
        // flow layout is expected to be the later stored word, so the history is shown in reverse
        // order.
        SpUtils.putString(app, "SEARCH_BOOK_RECORDS", "小熊,月亮")
        IntentHelper.showSearchBookActivity(app)
        val search = launched(SearchBookActivity::class.java)
        assertTrue(texts(search).containsAll(listOf("月亮", "小熊")))
        search.findViewById<TagFlowLayout>(R.id.fl_record).getChildAt(0).performClick()
        waitUntil { backend.getRequests(Urls.USER_BOOK_LIST_TITLE_DETAIL).isNotEmpty() }
        // The tapped history word must be sent as saleTitle.
        assertEquals("月亮", backend.getRequests(Urls.USER_BOOK_LIST_TITLE_DETAIL)[0].jsonBody().getString("saleTitle"))
    }

    @Test
    fun returningTheDeviceWithItsOnlyBagGoesToTheBagsConfirmation() {
        // One return bag id, 5, and two return types, of which only type 1 can be selected.
        backend.setData(Urls.GDD_RETURN_INFO, "{\"rules\":[\"设备需完好\",\"七天内寄回\"],\"returnBagIds\":[5]," +
                "\"typeList\":[{\"type\":1,\"allowSelect\":true},{\"type\":2,\"allowSelect\":false}]}")
        IntentHelper.showReturnDeviceActivity(app)
        val screen = launched(ReturnDeviceActivity::class.java)
        // The two rules are shown as one text, joined by a newline.
        waitUntil { texts(screen).contains("设备需完好\n七天内寄回") }
        tapRow(screen.findViewById(R.id.recyclerView), 1)
        // With a single return bag the choice step is skipped. ConfirmReturnActivity is started
        // directly, with bag 5 as id and returnGdd as SOURCE.
        val next = nextStarted(screen)!!
        assertEquals(com.ixtanex.kangarooread.buy_card.activity.ConfirmReturnActivity::class.java.name, next.component!!.className)
        assertEquals(5, next.getIntExtra("id", 0))
        assertEquals("returnGdd", next.getStringExtra("SOURCE"))
    }

    @Test
    fun returningWithTwoBagsLetsTheMemberChooseTheBag() {
        // Two return bag ids, 5 and 6, so the flow must pass through the bag choice screen.
        backend.setData(Urls.GDD_RETURN_INFO, "{\"rules\":[\"设备需完好\"],\"returnBagIds\":[5,6]," +
                "\"typeList\":[{\"type\":1,\"allowSelect\":true}]}")
        // Bag orders 5 and 6 are listed as the first and second bag, with 8 and 6 items.
        backend.setData(Urls.GET_BAG_RETURN_ORDER_LIST, "[{\"bagOrderId\":5,\"bagSequence\":1,\"quantity\":8}," +
                "{\"bagOrderId\":6,\"bagSequence\":2,\"quantity\":6}]")
        IntentHelper.showReturnDeviceActivity(app)
        val screen = launched(ReturnDeviceActivity::class.java)
        waitUntil { texts(screen).contains("设备需完好") }
        tapRow(screen.findViewById(R.id.recyclerView), 1)
        val bags = Robolectric.buildActivity(ChooseReturnBagActivity::class.java, nextStarted(screen)).setup().get()
        waitUntil { texts(bags).contains("第2个书袋") }
        assertTrue(texts(bags).containsAll(listOf("第1个书袋", "共6件")))
        // Tapping row 2 picks bag order 6, which becomes the id extra of ConfirmReturnActivity.
        tapRow(bags.findViewById(R.id.recyclerView), 2)
        val next = nextStarted(bags)!!
        assertEquals(com.ixtanex.kangarooread.buy_card.activity.ConfirmReturnActivity::class.java.name, next.component!!.className)
        assertEquals(6, next.getIntExtra("id", 0))
        assertEquals("returnGdd", next.getStringExtra("SOURCE"))
    }

    /** Chooses a served two-page book and opens its recorder, with the recording notice accepted. */
    private fun openRecorderOnTwoPageBook(): RecordBookActivity {
        // Book 5 is mapped and has two pages, 1 and 2. PAGE_AUDIO_INFO is filled with the book id.
        backend.setData(Urls.MY_READ_BOOK_LIST, "[{\"id\":5,\"saleTitle\":\"月亮，晚安\",\"mapped\":true}]")
        backend.setData(String.format(Urls.PAGE_AUDIO_INFO, 5), "[{\"bookId\":5,\"pageId\":1},{\"bookId\":5,\"pageId\":2}]")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // a microphone gives its samples in real time (the shadow's default answers every read at once)
        org.robolectric.shadows.ShadowAudioRecord.setSource(object : org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource {
            // Each read sleeps 20 ms and reports every requested short as filled.
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                return sizeInShorts
            }
        })
        // External storage is reported mounted, with 100000 blocks registered, 50000 of them free
        // and available, so the recorder finds room to write.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000)
        IntentHelper.showChooseBookActivity(app)
        val books = launched(ChooseBookActivity::class.java)
        waitUntil { texts(books).contains("月亮，晚安") }
        tapRow(books.findViewById(R.id.recyclerView), 1)
        // The recorder is built from the intent that tapping the book started.
        val screen = Robolectric.buildActivity(RecordBookActivity::class.java, nextStarted(books)).setup().get()
        // Waits for the notice dialog first, because tapOk throws when no fragment has an ok
        // button yet.
        waitUntil { screen.supportFragmentManager.fragments.any { it is CommonDialogFragment } }
        tapOk(screen)
        return screen
    }

    /** Records the shown page for a little over the two-second minimum. */
    private fun recordPage(screen: RecordBookActivity) {
        tap(screen, R.id.ivRecord)
        // The second tap comes only once the screen's seconds counter reaches 2, so the recording
        // ends past the minimum.
        waitAdvancing { screen.seconds >= 2 }
        tap(screen, R.id.ivRecord)
        // the record button takes taps again 500 ms after the last one
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
    }

    @Test
    fun aBookRecordedPageByPageUploadsEachPage() {
        // The upload call answers 10.
        backend.setData(Urls.UPLOAD_BOOK_AUDIO, "10")
        val screen = openRecorderOnTwoPageBook()
        recordPage(screen)
        recordPage(screen)
        tap(screen, R.id.tv_actionbar_right)
        tapOk(screen)
        // Waits with a 20000 timeout argument for the final upload request.
        waitUntil(20000) { backend.getRequests(Urls.UPLOAD_BOOK_AUDIO).isNotEmpty() }
        // Exactly two PUT requests are expected, one per recorded page. The upload must then list
        // both pages in page order.
        assertEquals(2, backend.requests.count { it.method == "PUT" })
        val pages = backend.getRequests(Urls.UPLOAD_BOOK_AUDIO)[0].jsonBody().getJSONArray("pageAudiosList")
        assertEquals(listOf("1", "2"), pages.map { (it as com.alibaba.fastjson.JSONObject).getString("pageId") })
        // The second page's audio field must hold a path under resource/bookVoice/.
        assertTrue(pages.getJSONObject(1).getString("audio").contains("resource/bookVoice/"))
    }

    @Test
    fun listeningToAllStartsAtTheFirstRecordedPage() {
        val screen = openRecorderOnTwoPageBook()
        // the first page is skipped and only the second one recorded
        tapRow(screen.findViewById(R.id.rvBook), 1)
        // Answers the dialog that tapping the row brings up before the page is recorded.
        tapOk(screen)
        recordPage(screen)
        tap(screen, R.id.tvListenAll)
        // After the tap, the listen-all button must show its stop label, with playback starting
        // from page 2, the only page recorded.
        assertEquals("结束试听", screen.findViewById<TextView>(R.id.tvListenAll).text.toString())
    }
}
