/*
 * Binds search results to rows of item_new_search_book and opens a book detail screen for a tapped
 * row. For each row, convert sets the cover image, then rebuilds the title, subtitle and
 * description one character at a time. Each character that appears anywhere in searchText gets the
 * highlight color, and the rest keep a per-field default color. searchText is read only when a row
 * is bound, so set it before binding or refresh the list after changing it.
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

class NewSearchBookAdapter(val context: Context, val list: MutableList<SearchBean>, private var index: Int) : CommonAdapter<SearchBean>(R.layout.item_new_search_book, list) {

    /**
     * This is the query the highlighting checks against. While it is empty, no character is
     * highlighted.
     */
    var searchText = ""

    init {
        // The tapped item is read from the adapter's current data and cast to SearchBean, so the
        // data must hold only SearchBean items.
        this.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as SearchBean
            // A tracking record with the item id serialized as JSON is stored before the detail
            // screen is opened.
            TrackingData.getInstance().dataTrackingStorage(mContext, TrackingData.getInstance().searchCircleDetail, TrackingData.getInstance().homeSearch,
                    JSON.toJSONString(TrackConfirmSucBookBean(bean.id)))
            IntentHelper.showBookDetailActivity(mContext, bean.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchBean?) {
        // A null item skips all binding, so the row keeps whatever its views last showed.
        item?.let {
            (helper.getView<SimpleDraweeView>(R.id.iv_item_new_search_book_icon)).setImageURI(it.cover)

            var spanUtils = SpanUtils.with(helper.getView<TextView>(R.id.tv_item_new_search_book_title))
            // Matching is per character, not per substring. With searchText "cat" and title "Act",
            // 'A' keeps the default color because contains is case-sensitive, while 'c' and 't'
            // are highlighted.
            it.title.forEach { item ->
                if (containsText(item.toString()))
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#F7534F"))
                else
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#333333"))
            }
            // create writes the built spans into the title view. Each field needs its own
            // with/create pair so that spans from one field do not carry over into the next.
            spanUtils.create()

            spanUtils = SpanUtils.with(helper.getView<TextView>(R.id.tv_item_new_search_book_number))
            it.subTitle.forEach { item ->
                if (containsText(item.toString()))
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#F7534F"))
                else
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#999999"))
            }
            spanUtils.create()


            spanUtils = SpanUtils.with(helper.getView<TextView>(R.id.tv_item_new_search_book_message))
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
        // The empty check runs first, so an empty query gives false for every character.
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
