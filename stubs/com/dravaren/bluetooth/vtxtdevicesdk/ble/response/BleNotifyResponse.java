// Stand-in for the vendor Bluetooth SDK (not served): notify subscription answer and pushed values.
package com.dravaren.bluetooth.vtxtdevicesdk.ble.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
