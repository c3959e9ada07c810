/*
 * Holds a homework title and text, plus a PostBean list that starts empty.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

import com.ixtanex.kangarooread.home.entity.PostBean

class CommitHomeworkBean {
    var titleStr = ""
    var homeworkStr = ""
    var talkTalkVos: List<PostBean> = arrayListOf()
}
