// Stand-in for the vendor Bluetooth SDK (not served): keeps the application context.
package com.dravaren.bluetooth.vtxtdevicesdk;

import android.content.Context;

public class BluetoothContext {
    private static volatile Context context;

    public static void set(Context c) {
        context = c == null ? null : (c.getApplicationContext() != null ? c.getApplicationContext() : c);
    }

    public static Context get() {
        return context;
    }
}
