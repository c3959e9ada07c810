// Stand-in for the vendor Bluetooth SDK (not served): the services a connected device offers.
package com.dravaren.bluetooth.vtxtdevicesdk.model;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {
    private final List<BleGattService> services;

    public BleGattProfile(List<BleGattService> services) {
        this.services = new ArrayList<>(services);
    }

    public List<BleGattService> getServices() {
        return services;
    }
}
