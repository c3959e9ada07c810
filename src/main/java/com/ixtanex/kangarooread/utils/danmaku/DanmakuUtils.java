/*
 * Turns a MomentBean into a live right-to-left scrolling danmaku shown for 5000 ms, carrying the
 * bean in obj for the renderer; returns null if the factory cannot create one.
 */
package com.ixtanex.kangarooread.utils.danmaku;

import com.ixtanex.kangarooread.home.entity.MomentBean;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuUtils {
    public BaseDanmaku addDanmu(DanmakuContext mContext, MomentBean momentBean) {
        BaseDanmaku danmu = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmu == null) {
            return null;
        }
        danmu.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
        danmu.isLive = true;
        danmu.duration = new Duration(5000);
        danmu.text = momentBean.getContent();
        // Seconds to milliseconds; the 1000L keeps the product long, e.g. 90 becomes 90000.
        danmu.setTime(momentBean.getFactTime() * 1000L);
        danmu.obj=momentBean;
        return danmu;
    }

}
