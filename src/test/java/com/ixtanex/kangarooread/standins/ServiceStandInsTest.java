package com.ixtanex.kangarooread.standins;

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

/** The service stand-ins do their work as the app's code expects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceStandInsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BackendStandIn.stop();
        BluetoothClient.clearStandInDevices();
        ApiClient.getInstance().clearAnswers();
    }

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
        Files.write(new File(dir, "v1_demo_list.json").toPath(), "[{\"id\":1},{\"id\":2}]".getBytes(StandardCharsets.UTF_8));
        BackendStandIn backend = BackendStandIn.start(dir);
        final String[] answer = new String[1];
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
        assertEquals(1000, envelope.getJSONObject("resultStatus").getIntValue("code"));
        assertEquals(2, envelope.getJSONArray("data").size());
        assertEquals("2", envelope.getString("dataCount"));
        BackendStandIn.RecordedCall call = backend.getRequests("v1/demo/list").get(0);
        assertEquals("POST", call.method);
        assertEquals("pageNum=1", call.query);
        assertEquals("T1", call.header("token"));
        assertEquals(1, call.jsonBody().getIntValue("a"));

        backend.setResponse("v1/x/%s/detail", BackendStandIn.failure(1001, "login"));
        answer[0] = null;
        HubRequestQueue.INSTANCE.getRequestQueue(app).add(new StringRequest(Request.Method.GET,
                backend.getBaseUrl() + "v1/x/7/detail", r -> answer[0] = r, e -> answer[0] = "error"));
        idleUntil(() -> answer[0] != null);
        assertEquals(1001, com.alibaba.fastjson.JSON.parseObject(answer[0]).getJSONObject("resultStatus").getIntValue("code"));
    }

    @Test
    public void realmSavesQueriesAndDeletesDrafts() {
        Realm.init(app);
        RealmConfiguration config = new RealmConfiguration.Builder().name("drafts_test.realm").schemaVersion(1)
                .deleteRealmIfMigrationNeeded().build();
        Realm realm = Realm.getInstance(config);
        final List<Integer> sizes = new ArrayList<>();
        RealmResults<LocalDraftBean> live = realm.where(LocalDraftBean.class).findAllAsync();
        live.addChangeListener(r -> sizes.add(r.size()));
        assertFalse(live.isLoaded());
        for (int i = 1; i <= 3; i++) {
            LocalDraftBean bean = new LocalDraftBean();
            bean.setId(i);
            bean.setTitle("draft " + i);
            bean.setUpdateTime(i * 10L);
            realm.executeTransactionAsync(r -> r.copyToRealm(bean), () -> { }, e -> { throw new AssertionError(e); });
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isLoaded());
        assertEquals(Integer.valueOf(3), sizes.get(sizes.size() - 1));

        RealmResults<LocalDraftBean> newest = realm.where(LocalDraftBean.class).findAll().sort("updateTime", Sort.DESCENDING);
        assertEquals("draft 3", newest.get(0).getTitle());

        final boolean[] deleted = new boolean[1];
        realm.executeTransactionAsync(r -> io.realm.RealmObject.deleteFromRealm(
                r.where(LocalDraftBean.class).equalTo("id", 2).findFirst()), () -> deleted[0] = true, e -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deleted[0]);
        realm.beginTransaction();
        newest = realm.where(LocalDraftBean.class).findAll().sort("updateTime", Sort.DESCENDING);
        newest.deleteFromRealm(0);
        realm.commitTransaction();
        realm.close();

        Realm again = Realm.getInstance(config);
        RealmResults<LocalDraftBean> left = again.where(LocalDraftBean.class).findAll();
        assertEquals(1, left.size());
        assertEquals(1, left.get(0).getId());
        assertNull(again.where(LocalDraftBean.class).equalTo("id", 3).findFirst());
        again.close();
    }

    @Test
    public void wifiConfiguratorFindsTheSimulatedDeviceAndConfiguresIt() throws Exception {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, failed[0]);
        assertNotNull(found[0]);
        assertEquals("home", found[0].getSsid_list().get(0).getName());
        assertEquals(2, found[0].getSsid_list().size());

        BindIdBean bind = new BindIdBean();
        bind.setCode(0);
        BindIdBean.Data data = new BindIdBean.Data();
        data.setBindId("B-42");
        bind.setData(data);
        ApiClient.getInstance().setBindIdAnswer(bind);
        final boolean[] configured = new boolean[1];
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
        idleUntil(() -> configured[0] || failed[0] != 0);
        assertEquals(0, failed[0]);
        assertTrue(configured[0]);
        assertEquals(Arrays.asList("home", "secret", "B-42"), device.getReceivedConfig());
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(106, failed[0]);
    }

    @Test
    public void flutterChannelKeepsItsHandlerAndRecordsCallsToDart() {
        FlutterEngine engine = new FlutterEngineGroup(app).createAndRunEngine(app,
                new DartExecutor.DartEntrypoint("flutter_assets", "main"), "/order");
        assertEquals("/order", engine.getInitialRoute());
        MethodChannel channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "app");
        channel.setMethodCallHandler((call, result) -> result.success(call.method + ":" + call.<String>argument("key")));
        Map<String, Object> args = new HashMap<>();
        args.put("key", "v");
        final Object[] answer = new Object[1];
        engine.getDartExecutor().getChannel("app").callFromDart("getString", args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
        assertEquals("getString:v", answer[0]);
        channel.invokeMethod("paySuccess", "");
        MethodCall sent = channel.getCallsToDart().get(0);
        assertEquals("paySuccess", sent.method);
    }

    public static class JsObject {
        @JavascriptInterface
        public void appFetch(Object msg, CompletionHandler<String> handler) {
            handler.complete("got " + msg);
        }

        @JavascriptInterface
        public String appEcho(Object msg) {
            return "echo " + msg;
        }
    }

    @Test
    public void dsBridgeDispatchesToJavascriptInterfaceMethods() {
        DWebView webView = new DWebView(app);
        webView.addJavascriptObject(new JsObject(), null);
        webView.addJavascriptObject(new JsObject(), "ns");
        final List<Object> answers = new ArrayList<>();
        assertTrue(webView.callJavaMethod("appFetch", "{}", answers::add));
        assertTrue(webView.callJavaMethod("ns.appEcho", "x", answers::add));
        assertFalse(webView.callJavaMethod("ns.missing", "x", answers::add));
        assertEquals(Arrays.asList("got {}", "echo x"), answers);

        final String[] fromJs = new String[1];
        webView.callHandler("jsSetUserInfo", new Object[]{"{}"}, v -> fromJs[0] = v);
        assertEquals("jsSetUserInfo", webView.getHandlerCalls().get(0).method);
        assertTrue(webView.answerHandler("jsSetUserInfo", "ok"));
        assertEquals("ok", fromJs[0]);
        assertTrue(webView.getHandlerCalls().isEmpty());
    }

    @Test
    public void playerPreparesPlaysAndCompletes() {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("/sdcard/lesson.mp4"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        AliPlayer player = AliPlayerFactory.createAliPlayer(app);
        final List<String> events = new ArrayList<>();
        final long[] position = new long[1];
        player.setOnPreparedListener(() -> {
            events.add("prepared");
            player.start();
        });
        player.setOnRenderingStartListener(() -> events.add("rendering"));
        player.setOnInfoListener(info -> {
            if (info.getCode() == InfoCode.CurrentPosition) {
                position[0] = info.getExtraValue();
            }
        });
        player.setOnCompletionListener(() -> events.add("completion"));
        UrlSource source = new UrlSource();
        source.setUri("/sdcard/lesson.mp4");
        player.setDataSource(source);
        player.prepare();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, player.getDuration());
        assertEquals(Arrays.asList("prepared", "rendering"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(position[0] >= 1000);
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(events.contains("completion"));
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(events.contains("completion"));
        assertEquals(3000, position[0]);
    }

    @Test
    public void shareReportsCancelWithoutContactingAnything() {
        final List<String> events = new ArrayList<>();
        ShareAction.clearSentShares();
        new ShareAction(null).setPlatform(SHARE_MEDIA.WEIXIN).withText("hi").setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                events.add("start");
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                events.add("result");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                events.add("error");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                events.add("cancel");
            }
        }).share();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "cancel"), events);
        assertEquals("hi", ShareAction.getSentShares().get(0).getText());
        assertEquals(app, com.umeng.socialize.utils.ContextUtil.getContext());
        assertEquals(app, com.umeng.socialize.utils.DeviceConfigInternal.context);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lubanShrinksABigPhoto() throws Exception {
        Bitmap noise = Bitmap.createBitmap(2400, 600, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        int[] pixels = new int[2400 * 600];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        noise.setPixels(pixels, 0, 2400, 0, 0, 2400, 600);
        File source = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream os = new FileOutputStream(source)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        File targetDir = new File(app.getCacheDir(), "compress");
        List<File> out = Luban.with(app).load(Arrays.asList(source.getAbsolutePath(), "")).ignoreBy(300)
                .setTargetDir(targetDir.getAbsolutePath()).filter(path -> !path.isEmpty()).get();
        assertEquals(2, out.size());
        File compressed = out.get(0);
        assertEquals(targetDir, compressed.getParentFile());
        assertTrue(compressed.length() < source.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getAbsolutePath(), bounds);
        assertEquals(1200, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
        assertEquals("", out.get(1).getPath());
    }
}
