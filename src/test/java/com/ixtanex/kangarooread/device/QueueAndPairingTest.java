/*
 * Exercises two device-side paths. First, Volley requests go through HubRequestQueue to a
 * BackendStandIn, which serves JSON files from a directory inside a response envelope and records
 * every call. Second, WifiConfigurator finds a SimulatedDevice registered with BluetoothClient and
 * then configures its Wi-Fi with a bind id answered by ApiClient. Results arrive through callbacks
 * on the main looper, so tests either poll it with idleUntil or advance it with idleFor. tearDown
 * resets all three shared singletons after each test.
 */
package com.ixtanex.kangarooread.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.robolectric.RuntimeEnvironment;

import app.device.WifiConfigurator;
import app.vtxt.sdk.api.ApiClient;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.dravaren.bluetooth.vtxtdevicesdk.BluetoothClient;
import com.dravaren.bluetooth.vtxtdevicesdk.SimulatedDevice;
import com.dravaren.vtxtdevicesdk.Bean.BindIdBean;
import com.dravaren.vtxtdevicesdk.Bean.WifiBean;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTDeviceSearchListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTconfigNetWorkListener;
import com.ixtanex.kangarooread.backend.BackendStandIn;
import com.ixtanex.kangarooread.drafts.entity.LocalDraftBean;
import com.ixtanex.kangarooread.net.HubRequestQueue;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import top.zibin.luban.Luban;
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/** The network queue reaches the backend stand-in, and pairing runs through WifiConfigurator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueueAndPairingTest {
    /**
     * The Robolectric application serves as the context for the queue and the configurator.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Each of these holds static state, so clearing them keeps servers, devices and queued
        // answers from reaching the next test.
        BackendStandIn.stop();
        BluetoothClient.clearStandInDevices();
        ApiClient.getInstance().clearAnswers();
    }

    /**
     * Runs the main looper every 10 ms until done holds or 10 s pass, then idles once more so
     * callbacks posted at the end still run. It does not fail on timeout; the caller's asserts do.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backendAnswersVolleyOverOkHttpAndRecordsTheRequest() throws Exception {
        File dir = Files.createTempDirectory("backend").toFile();
        // The file v1_demo_list.json answers the path v1/demo/list, as the request below shows.
        Files.write(new File(dir, "v1_demo_list.json").toPath(), "[{\"id\":1},{\"id\":2}]".getBytes(StandardCharsets.UTF_8));
        BackendStandIn backend = BackendStandIn.start(dir);
        final String[] answer = new String[1];
        // The subclass supplies a JSON body, content type and token header so the recorded call
        // can be checked field by field.
        StringRequest request = new StringRequest(Request.Method.POST, backend.getBaseUrl() + "v1/demo/list?pageNum=1",
                response -> answer[0] = response, error -> answer[0] = "error " + error) {
            @Override
            public byte[] getBody() {
                return "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> h = new HashMap<>();
                h.put("token", "T1");
                return h;
            }
        };
        HubRequestQueue.INSTANCE.getRequestQueue(app).add(request);
        idleUntil(() -> answer[0] != null);

        com.alibaba.fastjson.JSONObject envelope = com.alibaba.fastjson.JSON.parseObject(answer[0]);
        // A file answer comes back wrapped: code 1000 in resultStatus, the file's array as data,
        // and its size as the string dataCount.
        assertEquals(1000, envelope.getJSONObject("resultStatus").getIntValue("code"));
        assertEquals(2, envelope.getJSONArray("data").size());
        assertEquals("2", envelope.getString("dataCount"));
        // Calls are looked up by path alone, with the query kept separately as "pageNum=1".
        BackendStandIn.RecordedCall call = backend.getRequests("v1/demo/list").get(0);
        assertEquals("POST", call.method);
        assertEquals("pageNum=1", call.query);
        assertEquals("T1", call.header("token"));
        assertEquals(1, call.jsonBody().getIntValue("a"));

        // The template v1/x/%s/detail matches v1/x/7/detail. The failure envelope still reaches
        // the success listener, since parsing "error" would throw, and it carries code 1001.
        backend.setResponse("v1/x/%s/detail", BackendStandIn.failure(1001, "login"));
        // The answer is cleared so idleUntil waits for the second reply rather than stopping on
        // the first.
        answer[0] = null;
        HubRequestQueue.INSTANCE.getRequestQueue(app).add(new StringRequest(Request.Method.GET,
                backend.getBaseUrl() + "v1/x/7/detail", r -> answer[0] = r, e -> answer[0] = "error"));
        idleUntil(() -> answer[0] != null);
        assertEquals(1001, com.alibaba.fastjson.JSON.parseObject(answer[0]).getJSONObject("resultStatus").getIntValue("code"));
    }

    @Test
    public void wifiConfiguratorFindsTheSimulatedDeviceAndConfiguresIt() throws Exception {
        // The device's Wi-Fi list holds two networks, home first and then office.
        SimulatedDevice device = new SimulatedDevice("点我配网", "AA:BB:CC:DD:EE:FF")
                .setWifiListJson("{\"ssid_list\":[{\"name\":\"home\",\"rssi\":-40},{\"name\":\"office\",\"rssi\":-70}]}");
        BluetoothClient.addStandInDevice(device);
        WifiConfigurator configurator = new WifiConfigurator(app);
        final WifiBean[] found = new WifiBean[1];
        final int[] failed = {0};
        configurator.startSearch(10000, 4, new IVTXTDeviceSearchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(WifiBean wifiBean) {
                found[0] = wifiBean;
            }

            @Override
            public void onFail(int errCode) {
                failed[0] = errCode;
            }
        });
        // Advancing the looper clock by 2 s runs the scheduled search steps without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // failed starts at 0, so 0 here means onFail was not called.
        assertEquals(0, failed[0]);
        assertNotNull(found[0]);
        // The networks arrive in the device's order.
        assertEquals("home", found[0].getSsid_list().get(0).getName());
        assertEquals(2, found[0].getSsid_list().size());

        // Code 0 with bind id B-42 is the answer ApiClient gives to getBindId.
        BindIdBean bind = new BindIdBean();
        bind.setCode(0);
        BindIdBean.Data data = new BindIdBean.Data();
        data.setBindId("B-42");
        bind.setData(data);
        ApiClient.getInstance().setBindIdAnswer(bind);
        final boolean[] configured = new boolean[1];
        // The SSID is "home" and the password is "secret".
        configurator.configNetwork("token", "user", "home", "secret", new IVTXTconfigNetWorkListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                configured[0] = true;
            }

            @Override
            public void onFail(int errCode) {
                failed[0] = errCode;
            }
        });
        // Configuration finishes asynchronously, so the test polls for either callback instead of
        // idling for a fixed time.
        idleUntil(() -> configured[0] || failed[0] != 0);
        assertEquals(0, failed[0]);
        assertTrue(configured[0]);
        // The device receives the SSID, the password and the fetched bind id, in that order.
        assertEquals(Arrays.asList("home", "secret", "B-42"), device.getReceivedConfig());
        // The first ApiClient call is getBindId, so the bind id is fetched from the API rather
        // than generated locally.
        assertTrue(ApiClient.getInstance().getCalls().get(0).startsWith("getBindId"));
    }

    @Test
    public void searchWithoutDevicesEndsInFailure() {
        WifiConfigurator configurator = new WifiConfigurator(app);
        final int[] failed = {0};
        configurator.startSearch(1000, 1, new IVTXTDeviceSearchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(WifiBean wifiBean) {
            }

            @Override
            public void onFail(int errCode) {
                failed[0] = errCode;
            }
        });
        // Two seconds of looper time pass the 1000 ms search limit, so the empty search has to
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The search reports exactly 106 through onFail.
        assertEquals(106, failed[0]);
    }

}
