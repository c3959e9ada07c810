/*
 * Provisions a device's Wi-Fi over Bluetooth LE. startSearch scans for a device with a fixed
 * advertised name, and connectDevice connects and resolves two characteristics: notifications on
 * one return data, writes on the other send commands. One notify handler reads both Wi-Fi list
 * replies and configuration results, so the shared msgBuilder buffer, the wifiListRequested flag
 * and retryCount decide how each completed message is read. configNetwork fetches a bind id from
 * the cloud, writes SSID, password and bind id as frames, then waits for a short result
 * notification. The device's list is merged with the phone's own networks.
 */
package app.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.dravaren.bluetooth.vtxtdevicesdk.BluetoothClient;
import com.dravaren.bluetooth.vtxtdevicesdk.BluetoothContext;
import com.dravaren.bluetooth.vtxtdevicesdk.ble.listener.BleConnectStatusListener;
import com.dravaren.bluetooth.vtxtdevicesdk.ble.response.BleConnectResponse;
import com.dravaren.bluetooth.vtxtdevicesdk.ble.response.BleNotifyResponse;
import com.dravaren.bluetooth.vtxtdevicesdk.ble.response.BleWriteResponse;
import com.dravaren.bluetooth.vtxtdevicesdk.connect.options.BleConnectOptions;
import com.dravaren.bluetooth.vtxtdevicesdk.model.BleGattCharacter;
import com.dravaren.bluetooth.vtxtdevicesdk.model.BleGattProfile;
import com.dravaren.bluetooth.vtxtdevicesdk.model.BleGattService;
import com.dravaren.bluetooth.vtxtdevicesdk.search.SearchRequest;
import com.dravaren.bluetooth.vtxtdevicesdk.search.SearchResult;
import com.dravaren.bluetooth.vtxtdevicesdk.search.response.SearchResponse;
import com.dravaren.bluetooth.vtxtdevicesdk.utils.BluetoothUtils;
import com.dravaren.bluetooth.vtxtdevicesdk.utils.ByteUtils;
import com.dravaren.vtxtdevicesdk.Bean.WifiBean;
import com.dravaren.vtxtdevicesdk.Bean.WifiItem;
import com.dravaren.vtxtdevicesdk.Callback.IVTGetBindIdListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTGetOpenIdListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTDeviceInfoListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTDeviceSearchListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTGetWIFIListListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTLoginListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTconfigNetWorkListener;
import com.dravaren.vtxtdevicesdk.sdk.VTLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙Wi-Fi配置器
 */
public class WifiConfigurator {
    private CloudAccountApi api;
    private BluetoothDevice device;
    private BluetoothClient connector;
    private BleGattProfile gattProfile;
    private String deviceId;
    private IVTXTDeviceSearchListener searchListener;
    private IVTXTconfigNetWorkListener configListener;
    private IVTXTGetWIFIListListener wifiListListener;
    /**
     * Index 0 holds the service and characteristic used for notifications, index 1 those used for
     * writes; resolveCharacteristics fills both, and they must be set before any subscription or
     * write.
     */
    private UUID[] serviceUuids = new UUID[2];
    private UUID[] characteristicUuids = new UUID[2];
    private WifiManager wifiManager;
    /**
     * Set only after a successful connect and cleared on disconnect or status 32; write and notify
     * failures are reported as 301 only while it is true.
     */
    private boolean connected = false;
    /**
     * True once the target device is found, so the stop or cancel that follows
     * connector.stopSearch does not report 106 or 104.
     */
    private boolean searchDone = false;
    /**
     * Once true, a later status 32 no longer reports 202 to configListener; set on success and by
     * release, cleared on status 16.
     */
    private boolean configDone = false;
    /**
     * Same role as configDone for searchListener: set when a search result or fallback failure has
     * been delivered, or by release, and cleared on status 16.
     */
    private boolean searchResultSent = false;
    /**
     * Decides how the notify handler reads a completed message: true sends it to refreshWifiList,
     * false to the search retry path. requestWifiList sets it; startSearch and sendSearchCommand
     * clear it.
     */
    private boolean wifiListRequested = false;  // 区分列表请求和搜索命令
    private static final int WIFI_LIST_MAX_RETRY = 3;  // 最大重试次数
    /**
     * Counts completed search-path messages since sendSearchCommand; once it exceeds
     * WIFI_LIST_MAX_RETRY, empty or unreadable replies fall back to the phone's own networks.
     */
    int retryCount = 0;  // WiFi列表重试计数
    /**
     * The list handed to listeners; the search path replaces it with each parsed reply, while
     * refreshWifiList and the collect methods merge into it.
     */
    WifiBean wifiBean;
    /**
     * Collects hex content across notification frames until the last frame; it is cleared before
     * each new request so fragments of different replies do not mix.
     */
    StringBuilder msgBuilder = new StringBuilder();

    /**
     * Sets up the BLE client, the cloud api and the WifiManager; no scan or connection starts
     * until startSearch or connectDevice is called.
     */
    public WifiConfigurator(Context context){
        connector = new BluetoothClient(context);
        BluetoothContext.set(context);
        api = new CloudAccountApi();
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 从系统Wi-Fi管理器收集Wi-Fi列表，作为BLE扫描结果的补充
     */
    private void collectWifiList() {
        // 先添加当前连接的Wi-Fi
        addConnectedWifi();

        // 再添加系统Wi-Fi扫描列表
        addScanResults();
    }

    /**
     * 添加当前连接的Wi-Fi到列表
     */
    private void addConnectedWifi() {
        // Android reports a connected SSID wrapped in double quotes, which are stripped below so
        // the name can match list entries, e.g. "Home" becomes Home.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String connectedSsid = wifiInfo.getSSID();
        // A null or empty SSID means there is no connected network to add, and the list is left
        // untouched.
        if (connectedSsid == null || connectedSsid.isEmpty()) {
            return;
        }
        // 去掉引号
        connectedSsid = connectedSsid.replace("\"", "");

        if (wifiBean == null) {
            wifiBean = new WifiBean();
        }

        // A bean without a list gets a fresh one, which is stored back at the end.
        List<WifiItem> currentList = wifiBean.getSsid_list();
        if (currentList == null) {
            currentList = new ArrayList<>();
        }

        // 检查BLE列表中是否已有该Wi-Fi
        boolean exists = false;
        // The match ignores case, so an entry the device already reported wins and keeps its own
        // RSSI.
        for (int j = 0; j < currentList.size(); j++) {
            if (connectedSsid.equalsIgnoreCase(currentList.get(j).getName())) {
                exists = true;
                break;
            }
        }

        // Unlike addScanResults, this does not skip names ending in 5G, so the connected network
        // is listed whatever its name ends with.
        if (!exists) {
            WifiItem item = new WifiItem();
            item.setName(connectedSsid);
            item.setRssi(wifiInfo.getRssi());
            currentList.add(item);
        }

        wifiBean.setSsid_list(currentList);
    }

    /**
     * 将Wi-Fi扫描结果添加到现有列表（避免重复，跳过5G网络）
     */
    private void addScanResults() {
        // Uses the results the system last collected; no new scan is started here, so the list may
        // be empty.
        List<ScanResult> scanResults = wifiManager.getScanResults();

        if (scanResults == null || scanResults.size() == 0) {
            return;
        }

        if (wifiBean == null) {
            wifiBean = new WifiBean();
        }

        List<WifiItem> currentList = wifiBean.getSsid_list();
        if (currentList == null) {
            currentList = new ArrayList<>();
        }

        // 遍历扫描结果，添加新的Wi-Fi（跳过5G网络）
        for (ScanResult result : scanResults) {
            String ssid = result.SSID;
            // Null is tested first in the filter below, so the endsWith calls never run on null;
            // empty SSIDs and names ending in 5G or 5g are skipped.
            if (ssid != null) {
                // 去掉引号
                ssid = ssid.replace("\"", "");
            }
            // 跳过空SSID和以5G或5g结尾的网络
            if (ssid == null || ssid.endsWith("5G") || ssid.endsWith("5g") || ssid.isEmpty()) {
                continue;
            }
            boolean exists = false;

            // 检查是否已存在（不区分大小写）
            for (int j = 0; j < currentList.size(); j++) {
                if (ssid.equalsIgnoreCase(currentList.get(j).getName())) {
                    exists = true;
                    break;
                }
            }

            // 不存在则添加
            if (!exists) {
                WifiItem wifiItem = new WifiItem();
                wifiItem.setName(ssid);
                // level is the scan's signal strength in dBm, the same unit getRssi gives for the
                // connected network.
                wifiItem.setRssi(result.level);
                currentList.add(wifiItem);
            }
        }

        wifiBean.setSsid_list(currentList);
    }

    /**
     * Status 32 clears connected and reports 202 to whichever listener has not yet received its
     * result; status 16 rearms both result flags so a fresh connection can report again. release
     * sets those flags first so its own disconnect stays silent.
     */
    private final BleConnectStatusListener connectCallback = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String macAddress, int status) {
            if (status == 32) {
                connected = false;
                if (configListener != null && !configDone) {
                    configListener.onFail(202);
                }
                if (searchListener != null && !searchResultSent) {
                    searchListener.onFail(202);
                }
            }else if(status == 16){
                configDone = false;
                searchResultSent = false;
            }

            VTLogUtil.log(VTLogUtil.LOGE, "onConnectStatusChanged:" + macAddress + "_status" + status);
        }
    };

    private final  BleNotifyResponse notifyCallback = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Only packets on the resolved notify characteristic that start with 'Y' 'H' (0x59
            // 0x48) are handled; anything else is ignored.
            if (service.equals(serviceUuids[0]) && character.equals(characteristicUuids[0])
                    && value != null && value.length >= 2
                    && value[0] == (byte) 'Y' && value[1] == (byte) 'H') {

                // 帧格式：[0..1] 59 48，[2]总帧数，[3]当前帧号，[4]帧长度，[5...]数据
                if (value.length > 5) {
                    // 聚合分片数据
                    if (value[3] <= value[2]) {
                        // 内容 Start = 5，Length = [4] - 5
                        int contentLen = Math.min(ByteUtils.byteToInt(value[4]) - 5, value.length - 5);
                        // contentLen is the length byte minus the 5 header bytes, capped by what
                        // actually arrived: a length byte of 20 on a 20-byte packet gives 15
                        // content bytes, and a 16-byte packet with the same length byte gives 11.
                        // A frame whose index exceeds the total is not appended.
                        if (contentLen > 0) {
                            msgBuilder.append(ByteUtils.subBytesToHex(value, 5, contentLen));
                        }
                    }

                    // 最后一帧（N=M）
                    if (value[3] == value[2]) {
                        // 区分WiFi列表请求和扫描命令
                        if (wifiListRequested) {
                            // WiFi列表请求的响应：刷新WiFi列表
                            refreshWifiList();
                        } else {
                            // 扫描命令触发的响应：处理设备搜索结果
                            retryCount++;
                            // Search path: each completed message is one attempt. An empty or
                            // unreadable list is retried after 3 s while retryCount is at most
                            // WIFI_LIST_MAX_RETRY; the fourth reply (retryCount 4) falls back to
                            // the phone's own networks, reporting 105 only if those are empty too.
                            try {
                                wifiBean = new Gson().fromJson(ByteUtils.hexToString(msgBuilder.toString()), WifiBean.class);
                                // getSsid_list() is called without a null check, so a bean lacking
                                // the list throws and takes the catch path below, like a parse
                                // failure.
                                boolean shouldRetry = wifiBean == null || wifiBean.getSsid_list().size() == 0;

                                if (shouldRetry) {
                                    if (retryCount > WIFI_LIST_MAX_RETRY) {
                                        collectWifiList();
                                        if (searchListener != null) {
                                            // The flag is set before the callback, so a later
                                            // status 32 does not also report 202 to
                                            // searchListener.
                                            searchResultSent = true;
                                            if (wifiBean != null && wifiBean.getSsid_list().size() != 0) {
                                                searchListener.onSuccess(wifiBean);
                                            } else {
                                                searchListener.onFail(105);
                                            }
                                        }
                                    } else {
                                        scheduleRetry();
                                    }
                                } else if (searchListener != null) {
                                    searchResultSent = true;
                                    VTLogUtil.log(VTLogUtil.LOGD, "searchDevice:" + msgBuilder.toString());
                                    searchListener.onSuccess(wifiBean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                // A parse failure counts toward the same attempt limit as an empty
                                // list.
                                if (retryCount > WIFI_LIST_MAX_RETRY) {
                                    collectWifiList();
                                    if (searchListener != null) {
                                        searchResultSent = true;
                                        if (wifiBean != null && wifiBean.getSsid_list().size() != 0) {
                                            searchListener.onSuccess(wifiBean);
                                        } else {
                                            searchListener.onFail(105);
                                        }
                                    }
                                } else {
                                    scheduleRetry();
                                }
                            }
                        }
                    }
                } else {
                    // Packets of 5 bytes or fewer carry the configuration result: in a 5948AA
                    // reply, byte 3 of 0 means success, 1 gives 302 and 2 gives 303; other values
                    // are ignored.
                    String rsp = ByteUtils.bytesToHex(value);
                    if (rsp.startsWith("5948AA") && value.length > 3) {
                        if (value[3] == 0x00) {
                            if (configListener != null) {
                                configDone = true;
                                configListener.onSuccess();
                            }
                        } else if (value[3] == 0x01) {
                            if (configListener != null) {
                                configListener.onFail(302);
                            }
                        } else if (value[3] == 0x02) {
                            if (configListener != null) {
                                configListener.onFail(303);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onResponse(int code) {
            // Result of the notify subscription: a non-zero code while connected is reported to
            // configListener as 301, not to searchListener.
            if(code != 0 && configListener != null && connected){
                VTLogUtil.log(VTLogUtil.LOGE, "onResponse");
                configListener.onFail(301);
            }
        }
    };

    /**
     * Resolves the characteristics from the profile stored by connectDevice. It then resets the
     * buffer, the attempt counter and the list flag before subscribing, so the first reply takes
     * the search path from a clean state. It writes nothing itself, and reports 104 when either
     * characteristic is missing.
     */
    private void sendSearchCommand() {
        boolean resolved = resolveCharacteristics();
        if (!resolved) {
            if (searchListener != null) searchListener.onFail(104);
            return;
        }

        msgBuilder.delete(0, msgBuilder.length());
        retryCount = 0;
        wifiListRequested = false;
        connector.notify(device.getAddress(), serviceUuids[0], characteristicUuids[0], notifyCallback);
    }

    /**
     * searchDone suppresses the failure codes from onSearchStopped and onSearchCanceled once the
     * target is found, because the stopSearch call below ends the scan.
     */
    private final SearchResponse searchCallback = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            searchDone = false;
            if (searchListener != null) searchListener.onStart();
        }

        @Override
        public void onSearchStopped() {
            if (searchListener != null && !searchDone) searchListener.onFail(106);
        }

        @Override
        public void onSearchCanceled() {
            if (searchListener != null&& !searchDone) searchListener.onFail(104);
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            if(!device.getName().equalsIgnoreCase("NULL"))
                VTLogUtil.log(VTLogUtil.LOGV, "onDeviceFounded " + device.getAddress() + "...." + device.getName());
            // Matching uses only the advertised name, ignoring case; the first match stops the
            // scan and connects with the current searchListener.
            if (device.getName().equalsIgnoreCase("点我配网")) {
                searchDone = true;
                // 停止搜索
                connector.stopSearch();
                connectDevice(device, searchListener);
            }
        }
    };

    /**
     * Shared by every write, so a failed frame, end marker or list command write is reported to
     * configListener as 301, and only while connected.
     */
    private final BleWriteResponse writeCallback = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            if(code != 0 && configListener != null && connected){
                VTLogUtil.log(VTLogUtil.LOGE, "BleWriteResponse");
                configListener.onFail(301);
            }
        }
    };

    /**
     * Checks every characteristic for ae02 or ae01 at characters 4 to 8 of its UUID string, the
     * short id in a form such as 0000ae02-0000-1000-8000-00805f9b34fb. ae02 fills index 0, used
     * for notifications, and ae01 fills index 1, used for writes; a later match overwrites an
     * earlier one. Returns true only when both were found. gattProfile must already be set.
     */
    private boolean resolveCharacteristics() {
        // 0 notify; 1 write

        boolean hasWrite = false;
        boolean hasNotif = false;

        for (BleGattService service : gattProfile.getServices()) {
            for (BleGattCharacter character: service.getCharacters()) {
                if(character.getUuid().toString().substring(4,8).equalsIgnoreCase("ae02")){
                    serviceUuids[0] = service.getUuid();
                    characteristicUuids[0] = character.getUuid();
                    hasWrite = true;
                }else if(character.getUuid().toString().substring(4,8).equalsIgnoreCase("ae01")){
                    serviceUuids[1] = service.getUuid();
                    characteristicUuids[1] = character.getUuid();
                    hasNotif = true;
                }
            }
        }

        return hasWrite && hasNotif;
    }

    /**
     * Converts hex command text to bytes and writes it to index 1; device and
     * characteristicUuids[1] must already be set, so this only works after a successful connect.
     */
    private void sendWifiCommand(String cmd) {
        connector.write(device.getAddress(), serviceUuids[1], characteristicUuids[1], ByteUtils.hexToBytes(cmd), writeCallback);
    }

    /**
     * Does nothing unless connected. connectCallback is unregistered before the disconnect is
     * requested, and connected is cleared first so write failures are no longer reported as 301.
     */
    public void disconnect() {
        if(!connected) return;
        connected = false;
        connector.unregisterConnectStatusListener(device.getAddress(), connectCallback);
        connector.disconnect(device.getAddress());
    }

    /**
     * 连接设备
     *
     */
    public void connectDevice(SearchResult result, IVTXTDeviceSearchListener listener) {
        // The status listener is registered before connecting so status changes during the attempt
        // reach connectCallback.
        this.searchListener = listener;
        device = BluetoothUtils.getRemoteDevice(result.getAddress());
        connector.registerConnectStatusListener(device.getAddress(), connectCallback);
        int mTimeoutMillis = 20000;

        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(mTimeoutMillis)  // 连接的最大时长（毫秒）
                .setServiceDiscoverRetry(3)   // 发现服务的最大重试次数
                .setServiceDiscoverTimeout(10000)  // 发现服务的最大超时时长（毫秒）
                .build();

        // On code 0 the profile is kept for resolveCharacteristics and the search reply flow
        // starts at once; any other code clears connected and reports 203.
        connector.connect(device.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                if (code == 0) {
                    VTLogUtil.log(VTLogUtil.LOGV, "connect:" + device.getAddress());
                    connected = true;
                    gattProfile = profile;
                    sendSearchCommand();
                } else {
                    connected = false;
                    if (searchListener != null) searchListener.onFail(203);
                }
            }
        });
    }

    /**
     * 开始搜索
     *
     */
    public void startSearch(int timeoutSecs, int searchCount, IVTXTDeviceSearchListener listener) {
        this.searchListener = listener;

        //系统蓝牙不可用的情况
        if(!(connector.isBleSupported() && connector.isBluetoothOpened())){
            // The listener is stored even when this check fails, and 102 is reported when BLE is
            // unsupported or Bluetooth is off.
            if(listener != null) listener.onFail(102);
            return;
        }

        wifiListRequested = false;  // 扫描命令，非列表请求
        // timeoutSecs and searchCount go straight into the LE scan request; results arrive in
        // searchCallback.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(timeoutSecs, searchCount)
                .build();
        connector.search(request, searchCallback);
    }

    /**
     * 刷新附近WIFI列表
     *
     */
    public void requestWifiList(IVTXTGetWIFIListListener listener) {
        // Needs an established connection with resolved characteristics. wifiListRequested stays
        // true until startSearch or sendSearchCommand clears it, so every later completed message,
        // including a reply to a pending scheduleRetry, is read as a list reply.
        this.wifiListListener = listener;
        if(listener != null) listener.onStart();
        wifiListRequested = true;  // 标记为列表请求
        msgBuilder.delete(0, msgBuilder.length());
        sendWifiCommand("5947AA");
    }

    /**
     * Parses the buffered hex as JSON. With no list yet the parsed bean is adopted; otherwise each
     * device entry replaces the entry of the same name, ignoring case, or is appended. The phone's
     * networks are then added, and the listener gets onSuccess for a non-empty list, else 107. Any
     * exception, including a bean without a list, also gives 107.
     */
    private void refreshWifiList() {
        try {

            WifiBean tmp = new Gson().fromJson(ByteUtils.hexToString(msgBuilder.toString()), WifiBean.class);
            VTLogUtil.log(VTLogUtil.LOGD, "refreshWIFI:" + msgBuilder.toString());

            if(wifiBean == null){
                wifiBean = tmp;
            }else{
                if(tmp != null && tmp.getSsid_list().size() > 0){
                    // 合并和去重
                    List<WifiItem> curList = wifiBean.getSsid_list();

                    for(WifiItem item: tmp.getSsid_list()){
                        boolean dup = false;

                        for(int i =0; i<curList.size();++i){
                            WifiItem cur = curList.get(i);
                            if(item.getName().equalsIgnoreCase(cur.getName())){
                                // Replacing instead of skipping keeps the newest device reading,
                                // such as its RSSI, for a network already listed.
                                curList.set(i, item);
                                dup = true;
                                break;
                            }
                        }

                        if(!dup){
                            curList.add(item);
                        }
                    }

                    wifiBean.setSsid_list(curList);
                }
            }
            // 用系统扫描结果补充
            collectWifiList();
            // 结果回调
            if(wifiBean != null && wifiBean.getSsid_list().size() > 0){
                if(wifiListListener != null) {
                    wifiListListener.onSuccess(wifiBean);
                }
            }else{
                if(wifiListListener != null) {
                    wifiListListener.onFail(107);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(wifiListListener != null) {
                wifiListListener.onFail(107);
            }
        }
    }

    /**
     * Resends the list command after 3000 ms on a new Timer thread, clearing the buffer first so
     * the reply starts fresh. wifiListRequested is not touched, so during a search the reply
     * returns to the search path and counts as another attempt.
     */
    private void scheduleRetry() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                msgBuilder.delete(0, msgBuilder.length());
                sendWifiCommand("5947AA");
            }
        }, 3000);  // 延迟3000ms
    }

    /**
     * 发送AP名、密码
     *
     */
    public void configNetwork(String appKey, String appSecret, final String ssid, final String password, final IVTXTconfigNetWorkListener callback) {
        // The outcome arrives later: a bind id failure gives 304 whatever the cloud code was;
        // otherwise sendConfig writes the frames and the notify handler reports success, 302 or
        // 303.
        configListener = callback;
        if(configListener != null) configListener.onStart();
        // 获取绑定ID
        api.getBindId2(appKey, appSecret, new IVTGetBindIdListener() {
            @Override
            public void onSuccess(String bindId) {
                sendConfig(ssid, password, bindId);
            }

            @Override
            public void onFail(int code) {
                if (callback != null) callback.onFail(304);
            }
        });
    }

    /**
     * 获取设备信息
     *
     */
    public void getDeviceInfo(String appKey, String appSecret, IVTXTDeviceInfoListener callback) {
        // Delegates to the cloud api; no Bluetooth state is used or needed.
        api.getDeviceInfo(appKey, appSecret, callback);
    }

    private void sendConfig(String ssid , String password, String bindId) {
        List<String> mList = new ArrayList<>();
        mList.add(ssid);
        mList.add(password);
        mList.add(bindId);
        // The list order fixes the order of length fields and data in every frame: SSID, password,
        // bind id.
        List<String> frames = api.splitIntoFrames(mList);

        // 逐帧发送
        for (int i = 0; i < frames.size(); ++i) {
            // Frames are written one after another without waiting for writeCallback; 594800 is
            // written after the last frame.
            sendWifiCommand(frames.get(i));
        }

        sendWifiCommand("594800");
    }

    /**
     * 获取OPENID
     *
     */
    public void getOpenId(String appKey, String appSecret, final IVTGetOpenIdListener callback){
        api.getOpenId2(appKey, appSecret,callback);
    }

    //释放关闭sdk
    public void release(){
        // Sets both result flags first so the disconnect below, and any status 32 it causes,
        // reports no 202; stopSearch is called whether or not a scan is running.
        VTLogUtil.log(VTLogUtil.LOGD, "exit");
        configDone = true;
        searchResultSent = true;
        connector.stopSearch();
        disconnect();
    }

    /**
     * 启动登录
     *
     */
    public void login(String appKey, String appSecret, final IVTXTLoginListener callback){
       api.login(appKey, appSecret, callback);
    }

    public BluetoothClient getConnector() {
        return connector;
    }

    public BluetoothDevice getDevice() { return device; }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    /**
     * These setters do not set connected, so disconnect stays a no-op for a device and profile
     * supplied this way.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
    public void setGattProfile(BleGattProfile gattProfile) { this.gattProfile = gattProfile; }
    public void setConnector(BluetoothClient connector) { this.connector = connector; }
}
