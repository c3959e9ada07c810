/*
 * Shows one rating row per StarLineBean: a title, a row of big stars, a tip text and a flow of
 * selectable tags. Tapping a star writes position + 1 into the item's score and redraws the whole
 * list, so the tip and tag set switch to starInfoList[score - 1]. Tapping a tag flips that bean's
 * isSelected flag and restyles only the tapped view. The beans are changed in place, so whatever
 * holds the list reads the user's choices from them afterwards.
 */
package com.ixtanex.kangarooread.score.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.score.entity.StarInfoBean
import com.ixtanex.kangarooread.score.entity.StarLineBean
import com.ixtanex.kangarooread.score.entity.StarTagBean
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.decoration.HorizonItemDecoration
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class ScoreAdapter : CommonAdapter<StarLineBean>(R.layout.item_star_line, mutableListOf()) {

    /**
     * Whether the first data row shows its top spacer view; every later row always shows it.
     */
    var showTopMargin = false

    override fun convert(helper: BaseViewHolder, item: StarLineBean?) {
        item ?: return
        try {
            // The bottom divider is hidden only on the last data row, and headerLayoutCount is
            // subtracted so header views don't shift that index. With score 0 the tip shows the
            // tap prompt in grey; with score 3 it shows starInfoList[2].content in the highlight
            // colour and is hidden if that text is empty.
            helper.setText(R.id.tv_star_title, item.title)
                .setGone(R.id.bottom_line, helper.adapterPosition - headerLayoutCount != data.size - 1)
                .setText(R.id.tv_star_tip,
                    if (item.score == 0) "点击星星评分" else item.starInfoList[item.score - 1].content)
                .setGone(R.id.tv_star_tip,
                    item.score == 0 || item.score > 0 && item.starInfoList[item.score - 1].content.isNotEmpty())
                .setGone(R.id.flow_layout, item.score > 0 && item.starInfoList[item.score - 1].tagList.isNotEmpty())
                .setTextColor(R.id.tv_star_tip, Color.parseColor(if (item.score > 0) "#FFBD34" else "#B2B2B2"))
                .setGone(R.id.top, if (helper.adapterPosition - headerLayoutCount == 0) {
                    showTopMargin
                } else {
                    helper.adapterPosition - headerLayoutCount > 0
                })
            // 星星布局
            if (null == helper.getView<RecyclerView>(R.id.rv_stars).layoutManager) {
                helper.getView<RecyclerView>(R.id.rv_stars).layoutManager =
                    LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            }
            if (helper.getView<RecyclerView>(R.id.rv_stars).itemDecorationCount == 0) {
                // 设置item的间隔
                helper.getView<RecyclerView>(R.id.rv_stars)
                    .addItemDecoration(HorizonItemDecoration(ConvertUtils.dp2px(13f)))
            }
            // A new star adapter is attached on every bind, backed by the item's own starInfoList,
            // so the star at index n is drawn lit when n < score.
            helper.getView<RecyclerView>(R.id.rv_stars)
                .adapter = (object : CommonAdapter<StarInfoBean>(R.layout.item_score_big_star, item.starInfoList) {
                override fun convert(holder: BaseViewHolder, starInfo: StarInfoBean?) {
                    starInfo ?: return
                    holder.setImageResource(R.id.iv_star, starInfo.getStarImage(holder.adapterPosition, item.score))
                }
            })
            helper.getView<RecyclerView>(R.id.rv_stars).adapter.run {
                this as CommonAdapter<*>
                // A tap on the third star sets score to 3 and refreshes every row, which rebinds
                // this row with the new tip and tag list.
                setOnItemClickListener { _, _, position ->
                    item.score = position + 1
                    // 切换评论
                    this@ScoreAdapter.notifyDataSetChanged()
                }
            }
            // 标签
            helper.getView<TagFlowLayout>(R.id.flow_layout)
                .adapter = object : TagAdapter<StarTagBean>(if (item.score > 0) item.starInfoList[item.score - 1].tagList else ArrayList<StarTagBean>()) {
                // The tag source is the chosen star's tagList, or an empty list while score is 0.
                // Each tag view is styled from the bean's stored isSelected, so selections survive
                // rebinds.
                override fun getView(parent: FlowLayout?, position: Int, t: StarTagBean?): View {
                    val tv = LayoutInflater.from(mContext).inflate(R.layout.item_score_tag, helper.getView<ViewGroup>(R.id.flow_layout), false) as TextView
                    if (t != null) {
                        tv.text = t.tag
                        if (t.isSelected) {
                            tv.setTextColor(Color.parseColor("#FFBD34"))
                            tv.setBackgroundResource(R.drawable.bg_stroke_ffbd34_12dp)
                        } else {
                            tv.setTextColor(Color.parseColor("#999999"))
                            tv.setBackgroundResource(R.drawable.bg_stroke_d5d5d5_13dp)
                        }
                    }
                    return tv
                }
            }
            // The click flips the bean and restyles only the tapped view, without notifying the
            // adapter. Both branches use the same colours and backgrounds as getView.
            helper.getView<TagFlowLayout>(R.id.flow_layout)
                .setOnTagClickListener { view, position, _ ->
                    val bean = item.starInfoList[item.score - 1].tagList[position]
                    bean.isSelected = !bean.isSelected
                    if (bean.isSelected) {
                        view.findViewById<TextView>(R.id.text).setTextColor(Color.parseColor("#FFBD34"))
                        view.findViewById<TextView>(R.id.text).setBackgroundResource(R.drawable.bg_stroke_ffbd34_12dp)
                    } else {
                        view.findViewById<TextView>(R.id.text).setTextColor(Color.parseColor("#999999"))
                        view.findViewById<TextView>(R.id.text).setBackgroundResource(R.drawable.bg_stroke_d5d5d5_13dp)
                    }
                    true
                }
        } catch (e: Exception) {
            // Any exception while binding, such as an index outside starInfoList, is only logged,
            // and the row stays partly bound.
            Logs.loge("debug", e.toString())
        }
    }
}
