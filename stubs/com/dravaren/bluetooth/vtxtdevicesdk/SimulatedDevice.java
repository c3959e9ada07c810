// Stand-in for the vendor Bluetooth SDK (not served): a reading device within reach, set by a
// test or the start (BluetoothClient.addStandInDevice). It speaks the app's frame protocol
// (see app.device.WifiConfigurator / CloudAccountApi): after notify is enabled, and on each
// "5947AA" write, it pushes its Wi-Fi list as "YH" frames [59 48 total index length data...];
// it collects the config frames [59 48 count index len1 len2 len3 data...] (ssid, password,
// bind id) and on "594800" answers [59 48 AA configResult]. Every write is recorded.
package com.dravaren.bluetooth.vtxtdevicesdk;

import com.dravaren.bluetooth.vtxtdevicesdk.model.BleGattCharacter;
import com.dravaren.bluetooth.vtxtdevicesdk.model.BleGattProfile;
import com.dravaren.bluetooth.vtxtdevicesdk.model.BleGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SimulatedDevice {
    public static final UUID SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTER = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTER = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    private static final int CHUNK = 15;
    private static final int CONFIG_ITEMS = 3;

    private final String name;
    private final String mac;
    private int rssi = -50;
    private boolean connectable = true;
    private String wifiListJson = "{\"ssid_list\":[]}";
    private int configResult = 0;
    private final List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());
    private final ByteArrayOutputStream configData = new ByteArrayOutputStream();
    private int[] configLengths = new int[0];
    private List<String> receivedConfig;

    public SimulatedDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public SimulatedDevice setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public boolean isConnectable() {
        return connectable;
    }

    public SimulatedDevice setConnectable(boolean connectable) {
        this.connectable = connectable;
        return this;
    }

    /** The Wi-Fi list the device reports, as WifiBean JSON, e.g. {"ssid_list":[{"name":"home","rssi":-40}]}. */
    public SimulatedDevice setWifiListJson(String json) {
        this.wifiListJson = json;
        return this;
    }

    /** Answer to a finished config: 0 success, 1 or 2 failure, -1 no answer. */
    public SimulatedDevice setConfigResult(int result) {
        this.configResult = result;
        return this;
    }

    public BleGattProfile getProfile() {
        return new BleGattProfile(Collections.singletonList(new BleGattService(SERVICE,
                Arrays.asList(new BleGattCharacter(WRITE_CHARACTER), new BleGattCharacter(NOTIFY_CHARACTER)))));
    }

    /** Every value written to the device, oldest first. */
    public List<byte[]> getWrites() {
        synchronized (writes) {
            return new ArrayList<>(writes);
        }
    }

    /** ssid, password and bind id of the last finished config, or null. */
    public synchronized List<String> getReceivedConfig() {
        return receivedConfig;
    }

    synchronized List<byte[]> wifiListFrames() {
        byte[] data = wifiListJson.getBytes(StandardCharsets.UTF_8);
        int total = Math.max(1, (data.length + CHUNK - 1) / CHUNK);
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            int from = i * CHUNK;
            int len = Math.min(CHUNK, data.length - from);
            byte[] frame = new byte[5 + Math.max(len, 0)];
            frame[0] = 0x59;
            frame[1] = 0x48;
            frame[2] = (byte) total;
            frame[3] = (byte) (i + 1);
            frame[4] = (byte) (5 + Math.max(len, 0));
            if (len > 0) {
                System.arraycopy(data, from, frame, 5, len);
            }
            frames.add(frame);
        }
        return frames;
    }

    /** Takes one written value and returns what the device pushes back. */
    synchronized List<byte[]> onWrite(byte[] value) {
        writes.add(value.clone());
        List<byte[]> answer = new ArrayList<>();
        if (value.length == 3 && value[0] == 0x59 && value[1] == 0x47 && (value[2] & 0xff) == 0xAA) {
            answer.addAll(wifiListFrames());
        } else if (value.length == 3 && value[0] == 0x59 && value[1] == 0x48 && value[2] == 0x00) {
            receivedConfig = decodeConfig();
            configData.reset();
            if (configResult >= 0) {
                answer.add(new byte[]{0x59, 0x48, (byte) 0xAA, (byte) configResult});
            }
        } else if (value.length > 4 + CONFIG_ITEMS && value[0] == 0x59 && value[1] == 0x48) {
            if (value[3] == 1) {
                configData.reset();
            }
            configLengths = new int[CONFIG_ITEMS];
            for (int i = 0; i < CONFIG_ITEMS; i++) {
                configLengths[i] = value[4 + i] & 0xff;
            }
            configData.write(value, 4 + CONFIG_ITEMS, value.length - 4 - CONFIG_ITEMS);
        }
        return answer;
    }

    private List<String> decodeConfig() {
        byte[] data = configData.toByteArray();
        List<String> items = new ArrayList<>();
        int pos = 0;
        for (int len : configLengths) {
            int n = Math.max(0, Math.min(len, data.length - pos));
            items.add(new String(data, pos, n, StandardCharsets.UTF_8));
            pos += n;
        }
        return items;
    }
}
