/*
 * One network entry: a name and a signal strength stored as a long.
 */
package com.dravaren.vtxtdevicesdk.Bean;

public class WifiItem {
    //名称

    private String name;
    //信号
    private long rssi;

    /**
     * The name starts empty and the signal at zero, so the getters have values before any setter
     * runs.
     */
    public WifiItem(){
        name="";
        rssi=0;

    }

    public String getName() {
        return name;
    }

    public long getRssi() {
        return rssi;
    }

    public void setName(String wifiName) {
        this.name = wifiName;
    }

    public void setRssi(long signal) {
        this.rssi = signal;
    }
}
