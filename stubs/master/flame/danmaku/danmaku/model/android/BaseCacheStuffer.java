// Stand-in for DanmakuFlameMaster (not served): renders danmakus for a danmaku view.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {
    /** Called when a danmaku leaves the screen. */
    public void releaseResource(BaseDanmaku danmaku) {
    }

    /** Told when danmakus are prepared or released. */
    public abstract static class Proxy {
    }
}
