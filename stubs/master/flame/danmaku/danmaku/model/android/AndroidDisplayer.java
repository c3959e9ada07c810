// Stand-in for DanmakuFlameMaster (not served): drawing settings handed to a cache stuffer.
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {
    public static class DisplayerConfig {
        public int danmakuStyle;
        public float scaleTextSize = 1f;
    }
}
