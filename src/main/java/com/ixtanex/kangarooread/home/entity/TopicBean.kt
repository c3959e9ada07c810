/*
 * Holds a topic with its options and the user's reply. hasSelected and getSelectedOption consider
 * only the first two options and fall back to false or a blank OptionBean.
 */
package com.ixtanex.kangarooread.home.entity

class TopicBean {
    var topicId: Int = 0
    var attendCount: Int = 0
    var content: String = ""
    var title: String = ""
    var myReply: MyReplyBean = MyReplyBean()
    var coverImage: String = ""
    var picUrls: MutableList<String> = mutableListOf()

    var optionList: MutableList<OptionBean> = mutableListOf()
    /**
     * One or zero options give false, and a selected third option is ignored.
     */
    fun hasSelected(): Boolean {
        return (optionList.size >= 2) && (optionList[0].selected || optionList[1].selected)
    }

    /**
     * Returns the first option when it is selected, otherwise the second even if that is
     * unselected, so check hasSelected first.
     */
    fun getSelectedOption(): OptionBean {
        return if (optionList.size >= 2) {
            if (optionList[0].selected) {
                optionList[0]
            } else {
                optionList[1]
            }
        } else {
            OptionBean()
        }
    }


    override fun toString(): String {
        return "TopicBean(topicId=$topicId, attendCount=$attendCount, content='$content', title='$title', myReply=$myReply, optionList=$optionList)"
    }

    /**
     * An index at or past the end gives false, and only that upper bound is checked.
     */
    fun isOptionSelected(index: Int): Boolean {
        return if (optionList.size > index) {
            optionList[index].selected
        } else
            false
    }


}
