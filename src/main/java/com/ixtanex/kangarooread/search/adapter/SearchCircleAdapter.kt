/*
 * Binds one circle search result per row. It loads the circle image and draws the title one
 * character at a time, giving the highlight colour to any character that also occurs in the query.
 * It then prints the member count followed by a joined label. The query is fixed at construction,
 * so a new query needs a new adapter.
 */
package com.ixtanex.kangarooread.search.adapter

import android.graphics.Color
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.map.entity.LocalCircleBean

class SearchCircleAdapter(private val searchText: String, list: List<LocalCircleBean>) :
    CommonAdapter<LocalCircleBean>(R.layout.item_circle_search, list) {

    /**
     * A null item leaves the row unchanged. For example, query "读书" and title "读书会" colour the
     * first two characters and leave the last in the default colour, and an enrollCount of 12
     * shows as "12人已加入".
     */
    override fun convert(helper: BaseViewHolder, item: LocalCircleBean?) {
        if (item == null) {
            return
        }

        helper.getView<SimpleDraweeView>(R.id.iv_circle).setImageURI(item.image)

        helper.getView<TextView>(R.id.tv_circle_name).apply {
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

        helper.setText(R.id.tv_circle_members, item.enrollCount.toString() + "人已加入")
    }

    /**
     * Tests one title character against the whole query, so matching characters light up even when
     * they are out of order or not adjacent. An empty query highlights nothing.
     */
    private fun containsText(str: String): Boolean {
        if (searchText.isEmpty()) {
            return false
        }
        return searchText.contains(str)
    }

}
