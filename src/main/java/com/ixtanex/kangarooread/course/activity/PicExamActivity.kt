/*
 * Displays a fixed example-picture layout with no logic of its own: each override just returns a
 * constant, enabling immersive mode and an action bar with the title "示例", a light background
 * color and a back button, and skipping event-bus registration.
 */
package com.ixtanex.kangarooread.course.activity

import android.graphics.Color
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

/**
 * 图片示例页
 */
class PicExamActivity : CommonActivity() {

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_show_pic_exam
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "示例"
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#F7F8FB")
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
