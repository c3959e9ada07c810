/*
 * Chooses a star image for one zero-based index of a rating row: indexes below the score's whole
 * part are full, the index at the whole part may be half, and the rest are empty.
 */
package com.ixtanex.kangarooread.read_book.entity

import com.ixtanex.kangarooread.R

//星 bean 用于区分满星 半星 空星
class StarBean(var score: Float, var index: Int) {
    fun getStarImage(emptyStar: Int, halfStar: Int, fullStar: Int): Int {
        val fraction = score - score.toInt()

        if (index <= score.toInt() - 1) {
            return fullStar
        }
        if (fraction == 0f) {
            return emptyStar
        }
        // For example, score 3.6 gives full at 0–2, half at 3 and empty at 4, while 3.3 leaves
        // index 3 empty.
        if (index == score.toInt() && !(fraction >= 0.01 && fraction <= 0.49)) {
            return halfStar
        }
        return emptyStar
    }

    //显示书籍详情 分数为 空心满星状态
    fun getStarImage(): Int {
        val fraction = score - score.toInt()

        if (index <= score.toInt() - 1) {
            return R.mipmap.ic_book_star_selected
        }
        if (fraction == 0f) {
            return R.mipmap.ic_book_star_normal
        }
        if (index == score.toInt() && !(fraction >= 0.01 && fraction <= 0.49)) {
            return R.mipmap.ic_book_star_half
        }
        return R.mipmap.ic_book_star_normal
    }

}
