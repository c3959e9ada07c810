/*
 * Dialog listener whose confirm action opens a web page for editing profile info, passing the
 * bean's needArea, needBirthday and birthdayStr values as query parameters; cancel does nothing.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.member.entity.CheckBirthdayBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

class BirthdayConditionEnterListener constructor(
        private val fragment: MeV2Fragment,
        private val bean: CheckBirthdayBean
) : CommonDialogFragment.OnEnterListener {

    override fun onClickCancel() {
    }

    override fun onClickOk() {
        // The query string begins with '?', so editInfoWebviewUrl is expected to carry no query of
        // its own.
        IntentHelper.showWebViewActivity(
                fragment.context,
                bean.editInfoWebviewUrl + "?needArea=${bean.needArea}&needBirthday=${bean.needBirthday}&birthdayStr=${bean.birthdayStr}"
        )
    }
}
