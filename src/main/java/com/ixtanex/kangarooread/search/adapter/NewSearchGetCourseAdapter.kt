/*
 * Shows course search results in rows whose title, subtitle and description are coloured one
 * character at a time against searchText, and opens one of two detail screens when a row is
 * tapped, chosen by course type. convert passes each string to mapChartoSpan, which asks
 * containsText about each character and appends one span per character; create() then writes the
 * built text into the view. searchText is read at bind time, so rows already bound keep their old
 * colouring until they are rebound.
 */
package com.ixtanex.kangarooread.search.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.ArrayMap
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

/**
 * 搜索-课程列表
 */
class NewSearchGetCourseAdapter(val context : Context, val list : List<SearchBean>, private var index: Int)
    : CommonAdapter<SearchBean>(R.layout.item_new_search_get_course, list){

    /**
     * An empty value turns highlighting off, because containsText returns false before it checks
     * anything.
     */
    var searchText = ""

    init {
        setOnItemClickListener { adapter, view, position ->
                val bean = adapter.data[position] as SearchBean
                // The event follows the same courseType test as the navigation below: 1 logs
                // searchGetDetail and any other value logs searchRegularPricedDetail. The payload
                // is the course id wrapped in TrackConfirmSucBookBean and serialized with
                // fastjson, and it is sent before the screen opens.
                TrackingData.getInstance().dataTrackingStorage(mContext, if(bean.courseType == 1) TrackingData.getInstance().searchGetDetail else TrackingData.getInstance().searchRegularPricedDetail, TrackingData.getInstance().homeSearch, JSON.toJSONString(TrackConfirmSucBookBean(bean.id)))
                if (bean.courseType == 1) {
                    IntentHelper.showGetDetailActivity(mContext, bean.id, 2)
                } else {
                    IntentHelper.show2680GetDetailActivity(mContext, bean.id, 2)
                }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: SearchBean?) {
        if(item != null){
            helper.getView<SimpleDraweeView>(R.id.imgHead).setImageURI(item.cover)
            // These texts are replaced when spanText1 and spanText2 call create() below, because a
            // SpanUtils built on a TextView writes its result into that view.
            helper.setText(R.id.tvRead,item.subTitle)
                .setText(R.id.tvDesc,item.desc)

            val spanText = SpanUtils.with(helper.getView(R.id.tvName))
            val spanText1 = SpanUtils.with(helper.getView(R.id.tvRead))
            val spanText2 = SpanUtils.with(helper.getView(R.id.tvDesc))

            item.title.mapChartoSpan(spanText, "#333333")
            spanText.create()
            item.subTitle.mapChartoSpan(spanText1, "#999999")
            spanText1.create()
            item.desc.mapChartoSpan(spanText2, "#666666")
            spanText2.create()
        }
    }


    //与搜索内容匹配的字符标红，其余字符用默认颜色
    private fun String.mapChartoSpan(spanUtils: SpanUtils, normalColor: String): List<SpanUtils> {
        // Matching works per character, not per substring: with searchText "ab", the title "bad"
        // shows b and a in red and d in normalColor.
        return this.map {
            if (this@NewSearchGetCourseAdapter.containsText(it.toString())) {
                spanUtils.append(it.toString()).setForegroundColor(Color.parseColor("#F7534F"))
            } else {
                spanUtils.append(it.toString()).setForegroundColor(Color.parseColor(normalColor))
            }
        }
    }

    private fun containsText(str: String): Boolean {
        if (searchText.isEmpty()) {
            return false
        }
        return searchText.contains(str)
    }


    private fun dataTrackingStorage(content: String) {
        // Sends the content with type 4 to the tracking endpoint. A failure with a non-null status
        // shows its message as a short toast, and a success does nothing.
        val paramsFields = ArrayMap<String, Any>()
        paramsFields.put("content", content)
        paramsFields.put("type", 4)

        RequestHelper.doBaseRequest(context, 1, paramsFields, null, Urls.DATA_TRACKING_STORAGE, object : RequestHelper.OnDataBack<Boolean?> {
            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
            }
        })
    }

}
