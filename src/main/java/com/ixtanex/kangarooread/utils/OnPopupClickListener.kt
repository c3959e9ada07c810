/*
 * Popup item click callback receiving the position and an accompanying string.
 */
package com.ixtanex.kangarooread.utils

/**Popup的item点击接口*/
interface OnPopupClickListener {

    fun OnItemClick(position: Int, str: String)
}
