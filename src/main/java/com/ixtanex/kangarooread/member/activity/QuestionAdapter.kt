/*
 * Renders one search result row by building the question title one character at a time into the
 * title TextView. Each character is red when it appears anywhere in the activity's current keyword
 * and dark grey otherwise.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.QuestionBean

class QuestionAdapter(private var activity: SearchQuestionActivity, data: List<QuestionBean?>?) :
    CommonAdapter<QuestionBean>(R.layout.item_helper_list, data) {

    override fun convert(helper: BaseViewHolder, item: QuestionBean?) {
        if (item == null) return
        val spanText = SpanUtils.with(helper.getView<TextView>(R.id.tv_title))
        // Example: with keyword "会员", the title "会员卡" colours 会 and 员 red and 卡 grey.
        item.title.forEachIndexed { index, c ->
            if (activity.containsText(c.toString())) {
                spanText.append(c.toString())
                    .setForegroundColor(Color.parseColor("#F7534F"))
            } else {
                spanText.append(c.toString())
                    .setForegroundColor(Color.parseColor("#333333"))
            }
        }
        spanText.create()
    }
}
