/*
 * Shows book-list search results. The title of each row is coloured per character, red where the
 * character occurs in searchText and #333333 otherwise, and the author and counts are set as plain
 * text. searchText is fixed at construction, so a different query needs a new adapter.
 */
package com.ixtanex.kangarooread.search.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.experience.entity.BookBean
import com.ixtanex.kangarooread.utils.AppUtil

/**
 * 搜索-书单列表
 */
class SearchBookListAdapter ( private val searchText: String, list : List<BookBean>)
    : CommonAdapter<BookBean>(R.layout.item_book_list, list) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BookBean?) {
        if(item != null){
            helper.getView<SimpleDraweeView>(R.id.iv_header).setImageURI(item.coverPicture)
            // The writer level view is always hidden. The second line joins scanNum, as formatted
            // by AppUtil.formatNum, with the book count.
            helper.setText(R.id.tv_author_share, "${item.author} 分享")
                    .setGone(R.id.tv_writer_level, false)
                    .setText(R.id.tv_author,
                            "${AppUtil.formatNum(item.scanNum.toString(), false)} 看过 · ${item.bookCount}本书")


            val spanText = SpanUtils.with(helper.getView(R.id.tv_book_title))
            item.title.mapChartoSpan(spanText)
            spanText.create()


        }
    }

    //与搜索内容匹配的字符标红，其余字符用默认颜色
    private fun String.mapChartoSpan(spanUtils: SpanUtils): List<SpanUtils> {
        return this.map {
            // Unlike the other search adapters, the normal colour here is fixed rather than passed
            // in.
            if (this@SearchBookListAdapter.containsText(it.toString())) {
                spanUtils.append(it.toString()).setForegroundColor(Color.parseColor("#F7534F"))
            } else {
                spanUtils.append(it.toString()).setForegroundColor(Color.parseColor("#333333"))
            }
        }
    }

    private fun containsText(str: String): Boolean {
        // With an empty query every title character takes the normal colour.
        if (searchText.isEmpty()) {
            return false
        }
        return searchText.contains(str)
    }
}
