/*
 * Binds one course search result per row, reusing the bought-course item layout. Each row shows
 * the small cover and a title tinted character by character against the fixed query. It also shows
 * an author line that joins the author and the author's title with a middle dot. Whether that line
 * is visible depends on whether either part is non-empty.
 */
package com.ixtanex.kangarooread.search.adapter

import android.graphics.Color
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean

class SearchCourseAdapter(private val searchText: String, list: List<CampaignBean>) :
    CommonAdapter<CampaignBean>(R.layout.item_course_bought, list) {

    /**
     * Null items are skipped. Each title character is tested on its own, so the query "英语" against
     * the title "英文语法" highlights the first and third characters.
     */
    override fun convert(helper: BaseViewHolder, item: CampaignBean?) {

        if (item == null) {
            return
        }

        helper.getView<SimpleDraweeView>(R.id.iv_cover).setImageURI(item.coverImageSmall)
        helper.getView<TextView>(R.id.tv_course_title).apply {
            SpanUtils.with(this)
                .also { span ->
                    item.title.forEach { char ->
                        if (containsText(char.toString())) {
                            span.append(char.toString())
                                .setForegroundColor(Color.parseColor("#F7534F"))
                        } else {
                            span.append(char.toString())
                                .setForegroundColor(Color.parseColor("#333333"))
                        }
                    }
                }
                .create()
        }

        // When only one part is set, the separator still appears, so an empty author gives " · "
        // followed by the author title.
        helper.setText(R.id.tv_legend_info, "${item.author} · ${item.authorTitle}")
            .setGone(
                R.id.tv_legend_info,
                item.author.isNotEmpty() || item.authorTitle.isNotEmpty()
            )

    }

    /**
     * Returns true when the query contains this one character, and never for an empty query.
     */
    private fun containsText(str: String): Boolean {
        if (searchText.isEmpty()) {
            return false
        }
        return searchText.contains(str)
    }

}
