// Stand-in for DanmakuFlameMaster (not served): the play position of a danmaku view.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
