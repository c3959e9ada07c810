/*
 * Declares the login screen, adding only a checkbox state query to BaseView.
 */
package com.ixtanex.kangarooread.login.view

import com.ixtanex.kangarooread.base.base_mvp.base_view.BaseView

interface ILoginView:BaseView {
    fun isCheckBoxChecked():Boolean
}
