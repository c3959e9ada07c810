// Stand-in for the vendor Bluetooth SDK (not served): no radio is used. Scans, connections,
// notifications and writes are answered on the main thread from the stand-in state that a test
// or the start sets: adapter flags (setStandInAdapter, both true by default) and the devices in
// reach (addStandInDevice; none by default, so a scan ends with onSearchStopped).
package com.dravaren.bluetooth.vtxtdevicesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dravaren.bluetooth.vtxtdevicesdk.ble.listener.BleConnectStatusListener;
import com.dravaren.bluetooth.vtxtdevicesdk.ble.response.BleConnectResponse;
import com.dravaren.bluetooth.vtxtdevicesdk.ble.response.BleNotifyResponse;
import com.dravaren.bluetooth.vtxtdevicesdk.ble.response.BleWriteResponse;
import com.dravaren.bluetooth.vtxtdevicesdk.connect.options.BleConnectOptions;
import com.dravaren.bluetooth.vtxtdevicesdk.search.SearchRequest;
import com.dravaren.bluetooth.vtxtdevicesdk.search.SearchResult;
import com.dravaren.bluetooth.vtxtdevicesdk.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothClient {
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    private static final long FOUND_DELAY_MS = 500;

    private static volatile boolean bleSupported = true;
    private static volatile boolean bluetoothOpened = true;
    private static final List<SimulatedDevice> DEVICES = new ArrayList<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final Set<String> connected = new HashSet<>();
    private final Map<String, Object[]> notifications = new HashMap<>();
    private Object searchToken;
    private SearchResponse searchResponse;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---- stand-in state

    public static void setStandInAdapter(boolean supported, boolean opened) {
        bleSupported = supported;
        bluetoothOpened = opened;
    }

    public static void addStandInDevice(SimulatedDevice device) {
        synchronized (DEVICES) {
            DEVICES.add(device);
        }
    }

    public static void clearStandInDevices() {
        synchronized (DEVICES) {
            DEVICES.clear();
        }
    }

    public static List<SimulatedDevice> getStandInDevices() {
        synchronized (DEVICES) {
            return new ArrayList<>(DEVICES);
        }
    }

    private static SimulatedDevice device(String mac) {
        synchronized (DEVICES) {
            for (SimulatedDevice d : DEVICES) {
                if (d.getMac().equalsIgnoreCase(mac)) {
                    return d;
                }
            }
        }
        return null;
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase();
    }

    // ---- adapter

    public boolean isBleSupported() {
        return bleSupported;
    }

    public boolean isBluetoothOpened() {
        return bluetoothOpened;
    }

    // ---- scan

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        final Object token = new Object();
        searchToken = token;
        searchResponse = response;
        long now = SystemClock.uptimeMillis();
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
            }
        }, token, now);
        List<SimulatedDevice> devices = getStandInDevices();
        for (int i = 0; i < devices.size(); i++) {
            final SimulatedDevice d = devices.get(i);
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    response.onDeviceFounded(new SearchResult(d.getName(), d.getMac(), d.getRssi()));
                }
            }, token, now + FOUND_DELAY_MS * (i + 1));
        }
        long total = (long) Math.max(request.getDuration(), 1) * Math.max(request.getTimes(), 1);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (searchToken == token) {
                    searchToken = null;
                    searchResponse = null;
                }
                response.onSearchStopped();
            }
        }, token, now + Math.max(total, FOUND_DELAY_MS * (devices.size() + 1)));
    }

    public void stopSearch() {
        Object token = searchToken;
        final SearchResponse response = searchResponse;
        if (token != null) {
            handler.removeCallbacksAndMessages(token);
            searchToken = null;
            searchResponse = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onSearchCanceled();
                }
            });
        }
    }

    // ---- connection

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(key(mac));
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(key(mac), list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(key(mac));
        if (list != null) {
            list.remove(listener);
        }
    }

    private void status(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(key(mac));
        if (list != null) {
            for (BleConnectStatusListener l : new ArrayList<>(list)) {
                l.onConnectStatusChanged(mac, status);
            }
        }
    }

    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SimulatedDevice d = device(mac);
                if (d == null || !d.isConnectable() || !bluetoothOpened) {
                    response.onResponse(REQUEST_FAILED, null);
                    return;
                }
                if (connected.add(key(mac))) {
                    status(mac, STATUS_CONNECTED);
                }
                response.onResponse(REQUEST_SUCCESS, d.getProfile());
            }
        });
    }

    public void disconnect(final String mac) {
        notifications.remove(key(mac));
        if (connected.remove(key(mac))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    status(mac, STATUS_DISCONNECTED);
                }
            });
        }
    }

    // ---- data

    private void push(final BleNotifyResponse target, final UUID service, final UUID character, List<byte[]> values) {
        for (final byte[] value : values) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onNotify(service, character, value);
                }
            });
        }
    }

    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        final SimulatedDevice d = device(mac);
        if (d == null || !connected.contains(key(mac))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(REQUEST_FAILED);
                }
            });
            return;
        }
        notifications.put(key(mac), new Object[]{service, character, response});
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(REQUEST_SUCCESS);
            }
        });
        push(response, service, character, d.wifiListFrames());
    }

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        final SimulatedDevice d = device(mac);
        final boolean ok = d != null && connected.contains(key(mac));
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED);
            }
        });
        if (!ok) {
            return;
        }
        List<byte[]> answer = d.onWrite(value);
        Object[] sub = notifications.get(key(mac));
        if (sub != null && !answer.isEmpty()) {
            push((BleNotifyResponse) sub[2], (UUID) sub[0], (UUID) sub[1], answer);
        }
    }
}
