/*
 * Binds writer pages to tutor rows showing an avatar, a title and up to three tags. Tapping a row
 * stores a tracking record keyed by position and holding the writer id, then opens the creator
 * detail screen for that id.
 */
package com.ixtanex.kangarooread.tab_find.adapter

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.flutter.entity.TrackDataBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData

class TutorAdapter : CommonAdapter<WriterPageBean>(R.layout.item_tutor, ArrayList()) {

    init {
        setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as WriterPageBean
            bean.let {
                TrackingData.getInstance().dataTrackingStorage(
                    mContext.applicationContext,
                    String.format(TrackingData.getInstance().homeWriterIndex, position.toString()),
                    "",
                    JSON.toJSONString(TrackDataBean(it.id))
                )
                // The tracking record is stored before the detail screen opens.
                IntentHelper.showCreatorDetailActivity(mContext, it.id,0)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: WriterPageBean?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(it.userAvator)
            // setGone shows the view when the flag is true, so the divider is hidden on the first
            // row and shown on every later row.
            helper.setGone(R.id.tv_line, helper.adapterPosition > 0)
                .setText(R.id.tv_tutor_title, it.title)
            // Join up to the first three tag names with " · "
            var tag = ""
            // Only the first tag gets no " · " prefix. For tags A, B, C and D this gives "A · B ·
            // C", and an empty tag list leaves the text empty.
            it.tagVoList.take(3).forEach { item ->
                tag += if (item == it.tagVoList[0]) item.name else " · ${item.name}"
            }
            helper.setText(R.id.tv_tutor_desc, tag)
        }
    }
}
