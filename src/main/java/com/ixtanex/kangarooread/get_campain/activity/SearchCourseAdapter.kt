/*
 * Binds each CampaignBean to an item_course_bought row: the small cover image, a title built
 * character by character with SpanUtils, and an author line. For each character it asks the owning
 * SearchCourseActivity's containsText, so rows drawn after a search color the letters of that
 * search's keyword in red and all others in dark gray.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean

class SearchCourseAdapter(
    private val activity: SearchCourseActivity,
    data: List<CampaignBean>
) : CommonAdapter<CampaignBean>(R.layout.item_course_bought, data) {
    override fun convert(helper: BaseViewHolder, t: CampaignBean?) {
        t?.run {
            helper.getView<SimpleDraweeView>(R.id.img_book).setImageURI(coverImageSmall)
            val utils = SpanUtils.with(helper.getView<TextView>(R.id.tv_title))
            // Matching is per character, not by substring: with keyword "cat", every c, a and t in
            // "act now" turns red.
            title.map {
                if (activity.containsText(it.toString())) {
                    utils.append(it.toString())
                        .setForegroundColor(Color.parseColor("#F7534F"))
                } else {
                    utils.append(it.toString())
                        .setForegroundColor(Color.parseColor("#333333"))
                }
            }
            // create() writes the built spans into the title TextView.
            utils.create()
            // The author row is visible when either author or authorTitle is non-empty.
            helper.setText(R.id.tv_bookDesc, "$author · $authorTitle")
                .setGone(R.id.tv_bookDesc, author.isNotEmpty() || authorTitle.isNotEmpty())
        }
    }
}
