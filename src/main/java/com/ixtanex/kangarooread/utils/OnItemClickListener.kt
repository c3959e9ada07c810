/*
 * Click callback that receives only the clicked item's position.
 */
package com.ixtanex.kangarooread.utils

interface OnItemClickListener {
    fun OnItemClick(position : Int)
}
