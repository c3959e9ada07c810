package com.ixtanex.kangarooread.course.activity

import android.graphics.Color
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

// First version so the app builds; the learning part fills in the screen.
class AudioDetailActivity : CommonActivity() {

    override fun isImmerse(): Boolean = false

    override fun registerEventbus(): Boolean = false

    override fun getActionBarBackgroundColor(): Int = Color.WHITE

    override fun getActionBarTitle(): String = "音频详情"

    override fun getLayoutId(): Int = R.layout.activity_audio_detail

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true
}
