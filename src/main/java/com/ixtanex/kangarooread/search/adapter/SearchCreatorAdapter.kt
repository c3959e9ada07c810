/*
 * Binds one creator search result per row. The avatar, display name and a tag taken from the first
 * comma-separated part of the user title are set through chained holder setters inside one
 * with-block. A play button's visibility follows whether a video URL is present. The creator's
 * title is highlighted character by character against the fixed query.
 */
package com.ixtanex.kangarooread.search.adapter

import android.graphics.Color
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.creator.entity.WriterPageBean

class SearchCreatorAdapter(private val searchText: String, list: List<WriterPageBean>) :
    CommonAdapter<WriterPageBean>(R.layout.item_search_creator, list) {

    override fun convert(helper: BaseViewHolder, item: WriterPageBean?) {
        if (item == null) {
            return
        }


        with(helper) {
            getView<SimpleDraweeView>(R.id.iv_creator_avatar).setImageURI(item.imageUrls)
            // split(",")[0] keeps the whole user title when it has no comma, and "a,b" gives "a".
            // An empty user title yields an empty tag rather than failing.
            setText(R.id.tv_creator_name_label, item.userShowName)
                    .setText(R.id.tv_author_tag, item.userTitle.split(",")[0])
                    .setGone(R.id.created_video_playbtn, item.videoUrl.isNotEmpty())
            // Every title character found anywhere in the query takes the highlight colour, and
            // all others take the default dark grey.
            getView<TextView>(R.id.tv_title).apply {
                SpanUtils.with(this)
                        .also { span ->
                            item.title.forEach { char ->
                                if (containsText(char.toString())) {
                                    span.append(char.toString())
                                            .setForegroundColor(Color.parseColor("#F7534F"))
                                }else{
                                    span.append(char.toString())
                                            .setForegroundColor(Color.parseColor("#333333"))
                                }
                            }
                        }
                        .create()
            }

        }
    }

    /**
     * Looks up one character in the query and returns false whenever the query is empty.
     */
    private fun containsText(str: String): Boolean {
        if (searchText.isEmpty()) {
            return false
        }
        return searchText.contains(str)
    }

}
