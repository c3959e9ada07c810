/*
 * Binds search results to rows of item_new_search_book_list, and tapping a row opens a
 * chosen-book-list screen with that item's id. convert fills the cover image, then builds the
 * title, subtitle and description character by character with SpanUtils. Characters found in
 * searchText take the highlight color, and the others take each field's own default. Because
 * containsText reads searchText during binding, rows already on screen change only after they are
 * bound again.
 */
package com.ixtanex.kangarooread.search.adapter

import android.content.Context
import android.graphics.Color
import android.util.ArrayMap
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.TrackConfirmSucBookBean
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.search.entity.SearchBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData

class NewSearchBookListAdapter(val context: Context, val list: MutableList<SearchBean>, private var index: Int) : CommonAdapter<SearchBean>(R.layout.item_new_search_book_list, list) {

    /**
     * This is the query text used for highlighting. An empty value turns highlighting off for
     * every row.
     */
    var searchText = ""

    init {
        // position indexes the adapter's data list, and the cast assumes that list contains only
        // SearchBean items.
        this.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as SearchBean
            // The click is recorded, with the id wrapped in TrackConfirmSucBookBean and serialized
            // to JSON, before navigation starts.
            TrackingData.getInstance().dataTrackingStorage(mContext, TrackingData.getInstance().searchBookList, TrackingData.getInstance().homeSearch,
                    JSON.toJSONString(TrackConfirmSucBookBean(bean.id)))
            IntentHelper.showChosenBookListActivity(mContext, bean.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchBean?) {
        // When the item is null, nothing is bound and the row's previous content stays.
        item?.let {
            (helper.getView<SimpleDraweeView>(R.id.iv_item_new_search_book_icon)).setImageURI(it.cover)

            var spanUtils = SpanUtils.with(helper.getView<TextView>(R.id.tv_item_new_search_book_title))
            // Each character is tested alone. With searchText "ok", the title "book" highlights
            // both 'o's and the 'k' but not the 'b'.
            it.title.forEach { item ->
                if (containsText(item.toString()))
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#F7534F"))
                else
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#333333"))
            }
            spanUtils.create()

            // A fresh builder bound to the subtitle view starts here, so the title's spans are not
            // reused.
            spanUtils = SpanUtils.with(helper.getView<TextView>(R.id.tv_item_new_search_book_number))
            it.subTitle.forEach { item ->
                if (containsText(item.toString()))
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#F7534F"))
                else
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#999999"))
            }
            spanUtils.create()


            spanUtils = SpanUtils.with(helper.getView<TextView>(R.id.tv_item_new_search_book_message))
            // Walking desc by index visits the same characters in the same order as forEach, so
            // the result matches the other two fields.
            for (index in 0 until it.desc.length) {
                val item = it.desc[index]
                if (containsText(item.toString()))
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#F7534F"))
                else
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#666666"))
            }
            spanUtils.create()

        }
    }

    private fun containsText(str: String): Boolean {
        // An empty query returns false before contains is called, so no character is highlighted.
        if (searchText.length == 0) return false
        return searchText.contains(str)
    }

    private fun dataTrackingStorage(content: String) {
        val paramsMap = ArrayMap<String, Any>()
        paramsMap.put("content", content)
        paramsMap.put("type", 4)
        RequestHelper.doBaseRequest(context, 1, paramsMap, null, Urls.DATA_TRACKING_STORAGE, object : RequestHelper.OnDataBack<Boolean> {
            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }

            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
            }

        })
    }

}
