/*
 * Declares a screen that handles verify-code login, WeChat phone binding and password reset. It
 * covers reading input, querying the mode, switching between mode layouts and styling its two
 * buttons.
 */
package com.ixtanex.kangarooread.login.view

import com.ixtanex.kangarooread.base.base_mvp.base_view.BaseView
import com.ixtanex.kangarooread.login.entity.WXAuthBean

interface ISetPasswordView:BaseView {
   fun showClearPassword(show:Boolean)
   fun showClearVerifyCode(show:Boolean)
   fun isVerifyCodeLogin():Boolean
   fun isPasswordEdtTextShown():Boolean
   fun isResetPassword():Boolean
   fun isWechatBindPhone():Boolean
   fun showVerifyLoginUI()
   fun showWechatBindPhoneUI()
   fun showResetPasswordUI()
   fun finishActivity()
   /**
    * Takes an Int resource value; the verify-code button has its own setters for background,
    * enable state, text and colour.
    */
   fun setBtnBackgroundRes(res:Int)
   fun setVerifyCodeBtnBackgroundRes(res:Int)
   fun setVerifyCodeBtnEnable(enable:Boolean)
   fun setVerifyCodeBtnText(text:String)
   fun setVerifyCodeBtnTextColor(color:Int)
   fun getPhoneNum():String
   /**
    * Returns a nullable value, so a caller must handle having no auth bean.
    */
   fun getWechatAuthBean():WXAuthBean?
   fun getVerifyCode():String
   fun getPassword():String
   fun getType():Int
   fun showPasswordHint(show:Boolean)
   fun showVerifyCodeHint(show:Boolean)
}
