/*
 * Shows the fragment_course_banner layout as a bare page, with no action bar or back button and no
 * event bus registration. Because initData and initView are empty, nothing is bound after the
 * layout is inflated.
 */
package com.ixtanex.kangarooread.course.fragment

import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment

class CourseBannerFragment : BaseFragment() {
    override fun registerEventbus(): Boolean = false

    override fun initData() {
    }

    override fun getLayoutId(): Int = R.layout.fragment_course_banner

    override fun showBackBtn(): Boolean = false

    override fun showActionBar(): Boolean = false

    override fun getActionBarTitle(): String = ""

    override fun initView(view: View) {
    }


}
