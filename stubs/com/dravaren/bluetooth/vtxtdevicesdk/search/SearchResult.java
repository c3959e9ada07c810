// Stand-in for the vendor Bluetooth SDK (not served): one device seen by a scan.
package com.dravaren.bluetooth.vtxtdevicesdk.search;

public class SearchResult {
    private final String name;
    private final String address;
    public final int rssi;

    public SearchResult(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    /** Advertised name, or "NULL" when it has none. */
    public String getName() {
        return name == null || name.isEmpty() ? "NULL" : name;
    }

    public String getAddress() {
        return address;
    }
}
