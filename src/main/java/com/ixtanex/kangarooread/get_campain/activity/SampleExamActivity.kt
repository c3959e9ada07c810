package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

// First version so the app builds; the learning part fills in the screen.
class SampleExamActivity : CommonActivity() {

    override fun isImmerse(): Boolean = false

    override fun registerEventbus(): Boolean = false

    override fun getActionBarBackgroundColor(): Int = Color.WHITE

    override fun getActionBarTitle(): String = "模拟考"

    override fun getLayoutId(): Int = R.layout.activity_sample_exam

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true
}
