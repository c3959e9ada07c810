// Stand-in for the Aliyun video player (not served): makes players (see AliPlayerStandIn).
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayerStandIn(context);
    }
}
