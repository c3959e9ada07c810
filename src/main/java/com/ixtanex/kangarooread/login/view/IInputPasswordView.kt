/*
 * Declares what a presenter can call on a password entry screen, which extends BaseView.
 */
package com.ixtanex.kangarooread.login.view

import com.ixtanex.kangarooread.base.base_mvp.base_view.BaseView

interface IInputPasswordView:BaseView {
    fun clearPassword()
    fun showClearPassword(show:Boolean)
    fun setBtnBackgroundRes(res:Int)
    fun getPhoneNum():String
    fun getPassword():String
    fun showHint(show:Boolean)
}
