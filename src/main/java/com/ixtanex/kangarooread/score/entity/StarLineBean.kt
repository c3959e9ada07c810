/*
 * One rating question: its title, the chosen score (0 means unrated) and one StarInfoBean per star
 * level.
 */
package com.ixtanex.kangarooread.score.entity

import java.io.Serializable

class StarLineBean : Serializable {
    var id = 0
    var score = 0
    var showBookList = false
    var showBookScore = 0
    var title = ""
    var starInfoList: MutableList<StarInfoBean> = ArrayList()
    var bookList: List<BagBookBean> = ArrayList()
}
