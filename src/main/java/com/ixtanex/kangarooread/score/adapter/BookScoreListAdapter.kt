/*
 * Binds each comment entry to one list row: avatar, nickname, child age, score, text, date and
 * like count, plus a nested horizontal row of star icons built from the score. The age and
 * description views are shown only when their text is non-empty. The star RecyclerView's layout
 * manager and spacing decoration are set up once per recycled row view. A new StarAdapter is
 * attached on every bind, so the stars always match the current item.
 */
package com.ixtanex.kangarooread.score.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.experience.adapter.StarAdapter
import com.ixtanex.kangarooread.score.entity.ScoreCommentBean
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemDecoration

/**
 * 材料评论列表
 */
class BookScoreListAdapter : CommonAdapter<ScoreCommentBean>(R.layout.item_book_score_list, mutableListOf()) {

    override fun convert(helper: BaseViewHolder, item: ScoreCommentBean?) {
        item ?: return
        helper.getView<SimpleDraweeView>(R.id.iv_head_icon).setImageURI(item.avatar)
        helper.setText(R.id.tv_baby_name, item.nickname)
            .setText(R.id.tv_baby_age, "宝宝" + item.babyAgeStr)
            .setVisible(R.id.tv_baby_age, item.babyAgeStr.isNotEmpty())
            .setText(R.id.tv_score, item.score.toString())
            .setText(R.id.tv_description, item.content)
            .setGone(R.id.tv_description, item.content.isNotEmpty())
            .setText(R.id.tv_time, DateUtils.getDate2String(item.createTime, "yyyy-MM-dd"))
            .setText(R.id.tv_like_count, item.likeCount.toString())
        // 星星Adapter
        val starAdapter = StarAdapter(R.mipmap.ic_empty_star_v2, R.mipmap.ic_half_star_v2, R.mipmap.ic_full_star_v2)
        val starRecycler = helper.getView<RecyclerView>(R.id.recycler)
        // Row views are recycled, so the layout manager is created only on the first bind of this
        // view and kept after that.
        if (starRecycler.layoutManager == null) {
            starRecycler.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        }
        // Checking the count keeps the 5dp spacing from being added again on each rebind, which
        // would widen the gaps every time the row is reused.
        if (starRecycler.itemDecorationCount == 0) {
            starRecycler.addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(5f)))
        }
        starRecycler.isNestedScrollingEnabled = false
        starRecycler.adapter = starAdapter
        // The star entries come from createStarList with this comment's integer score.
        starAdapter.setNewData(starAdapter.createStarList(item.score))
    }
}
