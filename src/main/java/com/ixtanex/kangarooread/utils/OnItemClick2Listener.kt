/*
 * Click callback receiving an item position together with the BasePopupWindow.
 */
package com.ixtanex.kangarooread.utils

import razerdp.basepopup.BasePopupWindow

/**Popup的item点击接口*/
interface OnItemClick2Listener {

    fun OnItemClick(position: Int, popup: BasePopupWindow)
}
