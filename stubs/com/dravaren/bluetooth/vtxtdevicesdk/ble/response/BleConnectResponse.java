// Stand-in for the vendor Bluetooth SDK (not served): answer of connect (code 0 = success).
package com.dravaren.bluetooth.vtxtdevicesdk.ble.response;

import com.dravaren.bluetooth.vtxtdevicesdk.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
