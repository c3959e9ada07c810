/*
 * Both tab fragments read the class, role and group from their own arguments, so the intent's
 * extras are set on each one before the pager is built. BaseTabFragmentPagerAdapter pairs each
 * fragment with a title, and the TabLayout takes its tabs from the pager.
 */
package com.ixtanex.kangarooread.assistant_manager.activity

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.fragment.ClassMemberInfoFragment
import com.ixtanex.kangarooread.assistant_manager.fragment.ClassMemberStudySituationFragment
import com.ixtanex.kangarooread.base.adapter.BaseTabFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

/**
 * 班级成员管理: the members of a class on the first tab, their study status on the second. The
 * extras id (class), ROLE and id_ (group) are handed to both fragments as they are.
 */
class ClassMemberManagerActivity : CommonActivity() {

    override fun isImmerse(): Boolean = false

    override fun registerEventbus(): Boolean = false

    /**
     * White action bar for this screen.
     */
    override fun getActionBarBackgroundColor(): Int = Color.WHITE

    override fun getActionBarTitle(): String = "班级成员"

    override fun getLayoutId(): Int = R.layout.activity_class_member_manager

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order here sets the tab order. The member list is page 0 and study status is page 1.
        val fragments: MutableList<Fragment> = mutableListOf(ClassMemberInfoFragment(), ClassMemberStudySituationFragment())
        // Set before the adapter is attached, so each fragment already has its arguments when it
        // is first created.
        fragments.forEach { it.arguments = intent.extras }
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        // Titles are matched to fragments by position, so both lists must keep the same order and
        // length.
        viewPager.adapter = BaseTabFragmentPagerAdapter(supportFragmentManager, fragments, mutableListOf("成员信息", "学习情况"))
        // Builds one tab per pager page from the adapter's titles and keeps tab and page selection
        // in step.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
    }
}
