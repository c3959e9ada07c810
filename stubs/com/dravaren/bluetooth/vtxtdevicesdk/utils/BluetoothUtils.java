// Stand-in for the vendor Bluetooth SDK (not served): system Bluetooth helpers.
package com.dravaren.bluetooth.vtxtdevicesdk.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothUtils {
    /** The system's device object for mac, or null without a Bluetooth adapter. */
    public static BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getRemoteDevice(mac);
    }
}
