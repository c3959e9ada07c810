/*
 * Binds each timeline entry: a year label or a connecting line, chosen by comparing the entry's
 * year with the previous entry's, then its date, then a nested vertical list of its posts built
 * with AccompanyAdapter.
 */
package com.ixtanex.kangarooread.read_book.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.read_book.adapter.AccompanyAdapter
import com.ixtanex.kangarooread.read_book.entity.AccompanyTimelineBean

/**
 * DESCRIPTION： 陪伴时间线适配器
 */
class AccompanyTimelineAdapter(
    val fragment: AccompanyFragment,
    list: MutableList<AccompanyTimelineBean>
) : CommonAdapter<AccompanyTimelineBean>(R.layout.item_accompany_timeline, list) {

    override fun convert(helper: BaseViewHolder, item: AccompanyTimelineBean?) {
        item?.apply {
            // Subtracting the header count turns the holder position into an index into data; with
            // one header, position 3 maps to index 2, whose previous entry is data[1].
            val realPosition = helper.adapterPosition - headerLayoutCount

            // Current-year entries and the first entry show neither view. After that, the year
            // label appears when the year changes and the top line when it stays the same.
            helper.setGone(R.id.line_top, !isCurrentYear && realPosition > 0 && yearStr == data[realPosition - 1].yearStr)
                    .setGone(R.id.tv_year, !isCurrentYear && realPosition > 0 && yearStr != data[realPosition - 1].yearStr)
                    .setText(R.id.tv_year, yearStr)
                    .setText(R.id.tv_date, timeStr)


            helper.getView<RecyclerView>(R.id.rv_child).apply {
                layoutManager = LinearLayoutManager(fragment.context)
                adapter = AccompanyAdapter(timelineList)
            }
        }
    }
}
