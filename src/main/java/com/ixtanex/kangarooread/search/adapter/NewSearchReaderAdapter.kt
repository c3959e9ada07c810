/*
 * Shows reading search results in rows whose title, subtitle and description colour red each
 * character that occurs anywhere in searchText, and opens IntentHelper.showCreatorDetailActivity
 * for a tapped row. convert hands each string to mapChartoSpan, which checks one character at a
 * time through containsText and appends a span for each; create() then sets the text of the view.
 * searchText is read at bind time, so a new query shows only on rows bound afterwards.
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
 * 搜索-读书列表
 */
class NewSearchReaderAdapter(  val context: Context, val list : List<SearchBean>, private var index: Int)
    : CommonAdapter<SearchBean>(R.layout.item_new_search_reader, list){

    var searchText = ""

    init {
        setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as SearchBean

            // Every tap logs the searchWriteDetail event with the row id serialized as JSON, then
            // navigates with that id and a last argument of 0.
            TrackingData.getInstance().dataTrackingStorage(mContext, TrackingData.getInstance().searchWriteDetail, TrackingData.getInstance().homeSearch, JSON.toJSONString(TrackConfirmSucBookBean(bean.id)))
            IntentHelper.showCreatorDetailActivity(mContext, bean.id, 0)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: SearchBean?) {
        if(item != null){
            helper.getView<SimpleDraweeView>(R.id.imgHead).setImageURI(item.cover)
            // BaseViewHolder.setGone makes the view visible when the flag is true and GONE
            // otherwise, so the video mark appears only for items with haveVideo.
            helper.setGone(R.id.iv_video_mark,item.haveVideo)

            // tvRead and tvDesc get no setText call here; all of their text comes from the
            // create() calls below.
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
        return this.map {
            // Each character is tested on its own: with searchText "读书" and desc "书单", 书 is red
            // and 单 is #666666.
            if (this@NewSearchReaderAdapter.containsText(it.toString())) {
                spanUtils.append(it.toString()).setForegroundColor(Color.parseColor("#F7534F"))
            } else {
                spanUtils.append(it.toString()).setForegroundColor(Color.parseColor(normalColor))
            }
        }
    }

    private fun containsText(str: String): Boolean {
        // The argument is always a single character from mapChartoSpan, so only an empty query can
        // make this return false without a check.
        if (searchText.isEmpty()) {
            return false
        }
        return searchText.contains(str)
    }


    private fun dataTrackingStorage(content: String) {
        // Posts the content with type 4 to the tracking endpoint; only a failure that carries a
        // status gives feedback, as a short toast.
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
