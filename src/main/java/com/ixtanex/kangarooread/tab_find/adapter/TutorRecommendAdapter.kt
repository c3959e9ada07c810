/*
 * Binds each WriterPageBean row to item_tutor_list: a cover image, a view count, the title, a
 * video marker and a name line built from userShowName and userTitle. Each row also holds a
 * horizontal strip of up to three tags with its own nested adapter. Tapping a row opens the
 * creator detail screen for that item's postId.
 */
package com.ixtanex.kangarooread.tab_find.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.home.entity.TagBean
import com.ixtanex.kangarooread.utils.IntentHelper

class TutorRecommendAdapter :

    CommonAdapter<WriterPageBean>(R.layout.item_tutor_list, ArrayList()){
    init {
        // Reads the tapped item from the adapter's data by its position, so the click follows
        // whatever is bound at that moment.
        setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as WriterPageBean
            IntentHelper.showCreatorDetailActivity(mContext, item.postId, 0)
        }
    }
    override fun convert(helper: BaseViewHolder, item: WriterPageBean?) {
        if (null != item) {
            val iv: SimpleDraweeView = helper.getView(R.id.iv_tutor_cover)
            iv.setImageURI(item.imageUrl)
            // The name line is userShowName, a bar, then userTitle split on commas; each part that
            // differs from the first part gets a ' · ' prefix, so 'A,B,C' gives 'A · B · C'.
            helper.setText(R.id.tv_look_num, "${item.pv}看过").setText(R.id.tv_tutor_title, item.title)
                .setGone(R.id.iv_video, item.haveVideo).setText(R.id.tv_tutor_name, "${item.userShowName} | ${item.userTitle.split(",")
                    .map { if (it != item.userTitle.split(",")[0]) " · $it" else it }
                    .fold("") { acc, s -> acc + s }}")
            val recyclerView:RecyclerView=helper.getView(R.id.rv)
            recyclerView.layoutManager=LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            // A new horizontal adapter is built on every bind and is given only the first three
            // tags; with fewer tags it simply shows fewer.
            recyclerView.adapter= object :CommonAdapter<TagBean>(R.layout.item_tutor_tag, item.tagList.take(3)){
                override fun convert(helper: BaseViewHolder, item: TagBean?) {
                    if (null != item) {
                        helper.setText(R.id.tv_tag, item.name)
                    }
                }

            }
        }
    }

}
