/*
 * Fills each "guess you like" row from a ReadBookBean with a cover image, title, score text and a
 * nested horizontal star row that StarAdapter builds from the same score. Tapping a row opens the
 * book detail screen for that item's bookId.
 */
package com.ixtanex.kangarooread.read_book.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.experience.adapter.StarAdapter
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemDecoration

/**
 * @title 猜你喜欢
 */
class BookGuessLikeAdapter : CommonAdapter<ReadBookBean>(R.layout.item_book_guess_like, ArrayList()) {

    init {
        // The click reads the item from the adapter data at the tapped position, so it follows
        // list updates without a rebind.
        this.setOnItemClickListener { adapter, view, position ->
            IntentHelper.showBookDetailActivity(mContext, (adapter.data[position] as ReadBookBean).bookId)
        }
    }

    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
        if (item == null) {
            return
        }
        val draweeView: SimpleDraweeView = helper.getView(R.id.sd_cover_img) as SimpleDraweeView
        draweeView.setImageURI(item.coverPicture)
        helper.setText(R.id.tv_book_title, item.saleTitle.toString())
                .setText(R.id.tv_score, AppUtil.subZeroAndDot(item.score.toString()))
        val recyclerView: RecyclerView = helper.getView(R.id.star_recycler_view) as RecyclerView
        // Rows are recycled, so the layout manager is created only on a view's first bind, and the
        // decoration check likewise keeps the 3dp gap from stacking up on each rebind.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        }
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(3f)))
        }

        // A new StarAdapter on every bind means no star state carries over from the item this
        // recycled row showed before.
        recyclerView.adapter = StarAdapter(R.mipmap.ic_empty_star_v2, R.mipmap.ic_half_star_v2, R.mipmap.ic_full_star_v2)
        (recyclerView.adapter as StarAdapter).setNewData((recyclerView.adapter as StarAdapter).createStarList(item.score))
    }
}
