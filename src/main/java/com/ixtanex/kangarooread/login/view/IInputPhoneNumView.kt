/*
 * Declares the phone-number entry screen that a presenter drives: reading input, toggling the
 * clear button and hints, and querying the login or WeChat binding mode.
 */
package com.ixtanex.kangarooread.login.view

import com.ixtanex.kangarooread.base.base_mvp.base_view.BaseView
import com.ixtanex.kangarooread.login.entity.WXAuthBean

interface IInputPhoneNumView:BaseView {
    fun showWechatBindPhoneTips(show:Boolean)
    fun clearPhoneNum()
    fun showClearPhoneNum(show:Boolean)
    fun setBtnBackgroundRes(res:Int)
    fun getPhoneNum():String
    fun isPhoneLoginOrRegister():Boolean
    fun showHint(show:Boolean)
    /**
     * Returns a nullable value, so callers must handle having no auth bean.
     */
    fun getWechatAuthBean():WXAuthBean?
    fun isWechatBindPhone():Boolean
}
