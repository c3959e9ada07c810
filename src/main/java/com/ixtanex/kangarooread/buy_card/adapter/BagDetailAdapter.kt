/*
 * Binds the books of a reading bag into a list with two row layouts, picked by the item type each
 * ReadBookBean reports. Reading rows show prices, a circulation count and status tags. Other rows
 * show the cover, up to three topic tags and the market price. convert fills a row on every bind
 * and registers its clickable children. The child-click listener set up in init then handles taps
 * on those children, and a tap on the recycled block opens the share-journey screen for that book.
 */
package com.ixtanex.kangarooread.buy_card.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper

class BagDetailAdapter : BaseMultiItemQuickAdapter<ReadBookBean, BaseViewHolder>(arrayListOf()) {
    init {
        // Rows are inflated from the layout registered for the item type, so reading and other
        // books share one list but not one layout.
        addItemType(ReadBookBean.TYPE_IS_READING, R.layout.item_bag_detail)
        addItemType(ReadBookBean.TYPE_OTHERS, R.layout.item_bag_v2)
        // This listener fires only for children registered with addOnClickListener in convert.
        // Only rl_recycled is acted on here: the tapped item's id, bagOrderId and bookRfid are
        // passed to the share-journey screen.
        setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.rl_recycled -> {
                    (adapter.data[position] as ReadBookBean).apply {
                        IntentHelper.showShareJourneyActivity(mContext, id, bagOrderId, bookRfid)
                    }
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
        item?.apply {
            when (helper.itemViewType) {
                ReadBookBean.TYPE_IS_READING -> {
                    val book = helper.getView<Book>(R.id.book)
                    book.setBookImage(coverPicture)
                    // setGone(id, flag) shows the view when flag is true and hides it otherwise,
                    // so the recycled block and the new-book tag exclude each other. For example,
                    // usedTimes 3 with a non-empty bookRfid shows the block and the count text,
                    // while usedTimes 0 or an empty bookRfid shows the new-book tag instead. The
                    // prefer tag needs a preferred book that is not must-read, so it never appears
                    // beside the must-read tag.
                    helper.setText(R.id.tv_book_title, saleTitle)
                            .setText(R.id.tv_price, "市场价格：¥${AppUtil.subZeroAndDot(marketPrice.toString())}")
                            .setText(R.id.tv_sale_price, "¥$realSalePrice")
                            .setText(R.id.tv_discount_rate, realDiscountRate)
                            .setGone(R.id.rl_recycled, usedTimes > 0 && bookRfid != "")
                            .setText(R.id.tv_used_time, "已流转${usedTimes}次")
                            .setGone(R.id.tv_bought, bought)
                            .setGone(R.id.tv_new_book, usedTimes == 0 || bookRfid == "")
                            .setGone(R.id.tv_prefer, inPreferList && !mustRead)
                            .setGone(R.id.tv_must_read, mustRead)
                            .addOnClickListener(R.id.rl_recycled)
                }
                ReadBookBean.TYPE_OTHERS -> {
                    // A new horizontal layout manager and tag adapter are built on every bind,
                    // holding at most the first three entries of tagArr; a shorter list shows
                    // fewer chips.
                    helper.getView<RecyclerView>(R.id.rv_tag).apply {
                        layoutManager = LinearLayoutManager(mContext).apply {
                            orientation = LinearLayoutManager.HORIZONTAL
                        }
                        adapter = object : CommonAdapter<String>(R.layout.item_book_topic_tag, tagArr.take(3)) {
                            override fun convert(helper: BaseViewHolder, item: String?) {
                                item?.apply {
                                    helper.setText(R.id.tv_name, this)
                                }
                            }
                        }
                    }
                    helper.getView<Book>(R.id.book).setBookImage(coverPicture)
                    // In this layout the change button is always hidden, though it is still
                    // registered for child clicks.
                    helper.setText(R.id.tv_book_title, saleTitle)
                            .setGone(R.id.tv_change, false)
                            .setGone(R.id.tv_prefer, inPreferList && !mustRead)
                            .setGone(R.id.tv_must_read, mustRead)
                            .setGone(R.id.tv_bought, bought)
                            .setText(R.id.tv_price, "市场价格：¥${AppUtil.subZeroAndDot(marketPrice.toString())}")
                            .addOnClickListener(R.id.tv_change)
                }
            }
        }
    }
}
