// Stand-in for the vendor Bluetooth SDK (not served): connection changes (16 connected, 32 disconnected).
package com.dravaren.bluetooth.vtxtdevicesdk.ble.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
