/*
 * Holds a book's rating form: the per-question StarLineBean rows, advice text and the camp,
 * assistant and cover fields used for display. isModified is true when no row has score 0, and
 * also when scoreList is empty.
 */
package com.ixtanex.kangarooread.score.entity

import java.io.Serializable

class BookScoreBean : Serializable {
    // 材料id
    var bookId = 0
    // 是否每一项都已打星
     val isModified: Boolean get() { return scoreList.isEmpty() || scoreList.count { it.score == 0 } == 0 }

    // 剩余多少天
    var leftCount = 0
     var scoreList: MutableList<StarLineBean> = ArrayList()
    var sequence = 0
     var advice = ""
     var bookList: MutableList<BagBookBean> = ArrayList()

    // 训练营名称
    var campTitle = ""
    var assistantAvatar = ""
    var assistantName = ""
    var coverPicture = ""
    // 课程标题
    var title = ""
    var coverImg = ""

}
