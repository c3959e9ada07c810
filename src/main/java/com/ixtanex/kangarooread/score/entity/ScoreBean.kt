/*
 * Holds a scored entry's display fields and picks a small star icon for each index from a
 * fractional score.
 */
package com.ixtanex.kangarooread.score.entity

import androidx.annotation.DrawableRes

import com.ixtanex.kangarooread.R

class ScoreBean {
    var id = 0
    var points = 0
    var score = 0f
    var type = 0

    var coverPicture = ""
    var createTime = ""
    var subTitle = ""
    var title = ""

    // 第index颗星的图标：整数部分亮星，小数部分在0.01~0.49之外时显示半颗星
    @DrawableRes
    fun getStarImage(index: Int): Int {
        // For example, score 3.6 gives full stars at indices 0 to 2, a half star at index 3 and
        // normal stars after it. Score 3.3 leaves index 3 normal.
        return if (index <= score.toInt() - 1) {
            R.mipmap.ic_book_star_selected
        } else {
            val s = score - score.toInt()
            if (s == 0f) {
                R.mipmap.ic_book_star_normal
            } else if (index == score.toInt() && s !in 0.01..0.49) {
                R.mipmap.ic_book_star_half
            } else R.mipmap.ic_book_star_normal
        }
    }
}
