/*
 * Holds the WifiItem list given to the search and WiFi-list listeners; it is null until set.
 */
package com.dravaren.vtxtdevicesdk.Bean;

import java.util.List;

public class WifiBean {
    private List<WifiItem> ssid_list;

    public List<WifiItem> getSsid_list() {
        return ssid_list;
    }

    public void setSsid_list(List<WifiItem> ssid_list) {
        this.ssid_list = ssid_list;
    }
}
