/*
 * Binds search results to rows of item_new_search_get_course, and tapping a row opens a circle
 * detail screen for that item's id. For each bound row, convert loads the cover image and rebuilds
 * the title, subtitle and description as colored spans, one character per span. A character is
 * highlighted when searchText contains it, otherwise it gets the field's default color. searchText
 * is checked at bind time, so update it before the rows are bound or refresh the list after
 * setting it.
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

class NewSearchCircleAdapter(val context: Context, val list: MutableList<SearchBean>, private var index: Int) : CommonAdapter<SearchBean>(R.layout.item_new_search_get_course, list) {

    /**
     * This is the search query that decides which characters are highlighted. When it is empty,
     * every character keeps its default color.
     */
    var searchText = ""

    init {
        // The clicked item comes from the adapter's data at position and is cast to SearchBean, so
        // the list must not hold other types.
        this.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as SearchBean
            // A tracking entry carrying the item id as JSON is stored first, and then the circle
            // detail screen is launched.
            TrackingData.getInstance().dataTrackingStorage(mContext, TrackingData.getInstance().searchBookDetail, TrackingData.getInstance().homeSearch,
                    JSON.toJSONString(TrackConfirmSucBookBean(bean.id)))
            IntentHelper.showCircleDetailActivity(mContext, bean.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchBean?) {
        // A null item leaves the row untouched, because all binding runs inside let.
        item?.let {
            (helper.getView<SimpleDraweeView>(R.id.iv_item_new_search_book_icon)).setImageURI(it.cover)

            var spanUtils = SpanUtils.with(helper.getView<TextView>(R.id.tv_item_new_search_book_title))
            // Highlighting tests single characters against the whole query. With searchText "ab"
            // and title "bad", 'b' and 'a' are highlighted and 'd' is not.
            it.title.forEach { item ->
                if (containsText(item.toString()))
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#F7534F"))
                else
                    spanUtils.append(item.toString()).setForegroundColor(Color.parseColor("#333333"))
            }
            // create writes the accumulated spans into the title view. The next field gets its own
            // builder, so spans stay separate per view.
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
            // This index-based loop gives the same per-character result as the forEach loops used
            // for the title and subtitle.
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
        // The empty check returns false before contains is ever called, so an unset query
        // highlights nothing.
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
