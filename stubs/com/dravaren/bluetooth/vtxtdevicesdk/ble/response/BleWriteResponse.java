// Stand-in for the vendor Bluetooth SDK (not served): answer of a write (code 0 = success).
package com.dravaren.bluetooth.vtxtdevicesdk.ble.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
