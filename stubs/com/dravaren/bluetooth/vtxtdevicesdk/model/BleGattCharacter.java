// Stand-in for the vendor Bluetooth SDK (not served): a GATT characteristic.
package com.dravaren.bluetooth.vtxtdevicesdk.model;

import java.util.UUID;

public class BleGattCharacter {
    private final UUID uuid;

    public BleGattCharacter(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
