// Stand-in for DanmakuFlameMaster (not served): one comment flying over the screen from its time for its duration.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public Object obj;
    public byte priority;
    public boolean isLive;
    public Duration duration;
    public Object tag;

    private final int type;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Position on the timeline in ms. */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
