/*
 * Shows one topic as a banner card with its title, the number of people discussing it, and the
 * first two option labels. Tapping the root layout opens the topic detail screen.
 */
package com.ixtanex.kangarooread.home.fragment

import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.SimpleFragment
import com.ixtanex.kangarooread.home.entity.TopicBean
import com.ixtanex.kangarooread.utils.IntentHelper
import kotlinx.android.synthetic.main.fragment_topic.*

class TopicBannerFragment(val topic: TopicBean) : SimpleFragment() {

    override fun initView(view: View) {
        tv_topic_title.text = topic.title
        tv_topic_discuss_count.text = "${topic.attendCount}人正在讨论"
        // If there are fewer than two options, the side labels are left as the layout defines
        // them.
        if (topic.optionList.size >= 2) {
            tv_positive_name.text = topic.optionList[0].content
            tv_negative_name.text = topic.optionList[1].content
        }
        ll_root.setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_topic
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id){
            R.id.ll_root -> {
                // The numeric topicId is passed as a string, together with a fixed 0.
                IntentHelper.showTopicDetailActivity(context, topic.topicId.toString(), 0)
            }
        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
