/*
 * Builds the DanmakuContext that controls how scrolling moment comments look and are laid out, and
 * supplies a view-based renderer for them. Each danmaku's obj is expected to be a MomentBean, as
 * set by DanmakuUtils.addDanmu. The renderer inflates layout_view_cache into a MyViewHolder and
 * fills the role name, content and background from that bean.
 */
package com.ixtanex.kangarooread.utils.danmaku;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.home.entity.MomentBean;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;

public class DanmakuConfigUtil {

    /**
     * Returns a new context on each call; the anonymous renderer keeps a reference to the given
     * Context for inflating views and loading drawables.
     */
    public DanmakuContext getDanmakuContext(Context context) {
        // 设置最大行数
        Map<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        Map<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // A true value turns overlap prevention on for that danmaku type; the other types are left
        // out of the map.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        DanmakuContext mContext = DanmakuContext.create();
        // Stroke style with width 3, no merging of identical texts, scrolling at 1.2 times the
        // default speed, text scaled by 1.2, and a margin of 40 between danmaku.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40)
                .setCacheStuffer(new ViewCacheStuffer<MyViewHolder>() {
                    @Override
                    public MyViewHolder onCreateViewHolder(int viewType) {
                        return new MyViewHolder(View.inflate(context, R.layout.layout_view_cache, null));
                    }

                    @Override
                    public void onBindViewHolder(int position, MyViewHolder holder, BaseDanmaku item,
                                                 AndroidDisplayer.DisplayerConfig config, TextPaint textPaint) {
                        // Binding is skipped when no TextPaint is passed; otherwise item.obj is
                        // read as a MomentBean, so every danmaku drawn here must carry one in obj.
                        if (textPaint != null) {
                            MomentBean momentBean = (MomentBean) item.obj;
                            holder.mRole.setText(momentBean.getRelationName());
                            holder.mContent.setText(momentBean.getContent());
                            // Type 3 moments get the content background; any other type, e.g. 1,
                            // gets the like background.
                            if(momentBean.getType()==3){
                                holder.mParent.setBackground(context.getResources().getDrawable(R.drawable.bg_moment_content));
                            }else{
                                holder.mParent.setBackground(context.getResources().getDrawable(R.drawable.bg_moment_like));
                            }
                        }
                    }

                    @Override
                    public void releaseResource(BaseDanmaku danmaku) {
                        danmaku.setTag(null); // 清空tag缓存的View
                    }
                }, null);
        return mContext;
    }

    /**
     * Inner, non-static holder, so each instance also references the enclosing DanmakuConfigUtil;
     * the three views are looked up once per inflated layout.
     */
    public class MyViewHolder extends ViewCacheStuffer.ViewHolder {
        private final TextView mRole;
        private final TextView mContent;
        private final View mParent;

        public MyViewHolder(View itemView) {
            super(itemView);
            mRole = (TextView) itemView.findViewById(R.id.tv_role_str);
            mContent = (TextView) itemView.findViewById(R.id.tv_content_str);
            mParent = itemView.findViewById(R.id.parent);
        }
    }

}
