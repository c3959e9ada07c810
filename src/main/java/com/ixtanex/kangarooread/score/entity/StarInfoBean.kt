/*
 * Holds one star level's tip text and tags, and picks the big star icon. A star is lit when index
 * < score, so score 2 lights indices 0 and 1.
 */
package com.ixtanex.kangarooread.score.entity

import androidx.annotation.DrawableRes

import com.ixtanex.kangarooread.R

import java.io.Serializable

class StarInfoBean : Serializable {
    var content = ""
    var tagList: MutableList<StarTagBean> = ArrayList()


    @DrawableRes
    fun getStarImage(index: Int, score: Int): Int {
        return if (index <= score - 1) {
            R.mipmap.ic_big_star_selected
        } else
            R.mipmap.ic_big_star_normal
    }
}
