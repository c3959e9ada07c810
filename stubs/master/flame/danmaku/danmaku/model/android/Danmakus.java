// Stand-in for DanmakuFlameMaster (not served): a list of danmakus.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> mItems = new ArrayList<>();

    @Override
    public void addItem(BaseDanmaku item) {
        // Keeps insertion order and duplicates, unlike the library's Danmakus, a set sorted by
        // time.
        mItems.add(item);
    }

    @Override
    public List<BaseDanmaku> items() {
        return mItems;
    }
}
