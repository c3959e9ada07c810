// Stand-in for DanmakuFlameMaster (not served): makes danmakus of a type.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;

public class DanmakuFactory {
    private static final long DEFAULT_DURATION = 3800;

    /** A new danmaku, or null for a type this view cannot show. */
    public BaseDanmaku createDanmaku(int type) {
        // Other types give null here, unlike DanmakuFlameMaster.
        if (type != BaseDanmaku.TYPE_SCROLL_RL && type != BaseDanmaku.TYPE_FIX_TOP) return null;
        BaseDanmaku danmaku = new BaseDanmaku(type);
        danmaku.duration = new Duration(DEFAULT_DURATION);
        return danmaku;
    }
}
