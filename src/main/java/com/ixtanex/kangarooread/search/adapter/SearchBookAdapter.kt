/*
 * Shows book search results: each row has a cover, a horizontal strip of tag names, an
 * author/publisher line and a sale title. The last two are coloured per character, red where the
 * character occurs in searchText. searchText is a public var read at bind time, so changing it
 * affects only rows bound afterwards.
 */
package com.ixtanex.kangarooread.search.adapter

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.search.entity.SearchBook

/**
 * 搜索-找书列表
 */
class SearchBookAdapter (var searchText: String, list : List<SearchBook>)
    : CommonAdapter<SearchBook>(R.layout.item_search_book_v2, list) {

    override fun convert(helper: BaseViewHolder, item: SearchBook?) {
        if(item != null){
            // A new layout manager is made on every bind, because RecyclerView rejects a layout
            // manager that is already attached to another RecyclerView.
            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = RecyclerView.HORIZONTAL
            helper.getView<RecyclerView>(R.id.rv_topic_book).layoutManager = linearLayoutManager
            // take(3) caps the strip: five tags show the first three, and two tags show both.
            helper.getView<RecyclerView>(R.id.rv_topic_book).adapter = object : CommonAdapter<String>(R.layout.item_book_topic_tag, item.tagNameList.take(3)) {
                override fun convert(helper: BaseViewHolder, item: String?) {
                    if (item != null) {
                        helper.setText(R.id.tv_topic_tag, item)
                    }
                }
            }

            helper.getView<Book>(R.id.iv_book).setBookImage(item.coverPicture)
            // Author "A" with publisher "P" gives "A | P"; author "A" with an empty publisher
            // gives "A"; both empty leave this empty, so tvRead gets no spans.
            var authorPublisher = ""
            if (item.author.isNotEmpty() && item.publisher.isNotEmpty()) {
                authorPublisher = item.author + " | " + item.publisher
            } else if (item.author.isNotEmpty()) {
                authorPublisher = item.author
            } else if (item.publisher.isNotEmpty()) {
                authorPublisher = item.publisher
            }

            val spanText = SpanUtils.with(helper.getView(R.id.tvRead))
            authorPublisher.mapChartoSpan(spanText, "#999999")
            spanText.create()

            val spanText1 = SpanUtils.with(helper.getView(R.id.tv_title))
            item.saleTitle.mapChartoSpan(spanText1, "#333333")
            spanText1.create()
        }
    }

    //与搜索内容匹配的字符标红，其余字符用默认颜色
    private fun String.mapChartoSpan(spanUtils: SpanUtils, normalColor: String): List<SpanUtils> {
        return this.map {
            // One span per character, red when that character appears anywhere in searchText and
            // normalColor otherwise.
            if (this@SearchBookAdapter.containsText(it.toString())) {
                spanUtils.append(it.toString()).setForegroundColor(Color.parseColor("#F7534F"))
            } else {
                spanUtils.append(it.toString()).setForegroundColor(Color.parseColor(normalColor))
            }
        }
    }

    private fun containsText(str: String): Boolean {
        // An empty query highlights nothing.
        if (searchText.isEmpty()) {
            return false
        }
        return searchText.contains(str)
    }

}
