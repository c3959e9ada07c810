/*
 * Supplies the tag chips for the book detail flow layout: each TagBean becomes an inflated
 * TextView showing the tag's name.
 */
package com.ixtanex.kangarooread.tab_find.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class BookTagAdapter(
    private val activity: BookDescriptionActivity,
    list: List<TagBean>
) : TagAdapter<TagBean>(list) {
    override fun getView(
        parent: FlowLayout?,
        position: Int,
        t: TagBean?
    ): View {
        // The activity's flow layout serves only as the parent for layout parameters. With
        // attachToRoot false, TagFlowLayout adds the returned view itself.
        val tv = LayoutInflater.from(activity).inflate(
            R.layout.item_book_tags,
            activity.findViewById(R.id.flowlayout),
            false
        ) as TextView
        // A null tag leaves the chip with the layout's default text.
        t?.let {
            tv.text = it.name
        }
        return tv
    }
}
