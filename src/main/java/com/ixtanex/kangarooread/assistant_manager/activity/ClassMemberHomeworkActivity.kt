package com.ixtanex.kangarooread.assistant_manager.activity

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.fragment.HomeworkCommitFragment
import com.ixtanex.kangarooread.assistant_manager.fragment.HomeworkUncommitFragment
import com.ixtanex.kangarooread.base.adapter.BaseTabFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

/**
 * 作业情况 of one lesson: who has handed in homework on the first tab, who has not on the second.
 * The extras id (class), id_ (lesson), id__ (group) and ROLE are handed to both fragments as they are.
 */
class ClassMemberHomeworkActivity : CommonActivity() {

    override fun isImmerse(): Boolean = false

    override fun registerEventbus(): Boolean = false

    override fun getActionBarBackgroundColor(): Int = Color.WHITE

    override fun getActionBarTitle(): String = "作业情况"

    override fun getLayoutId(): Int = R.layout.activity_class_member_homework

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order must match the tab titles below: the handed-in list first, the not-handed-in list
        // second.
        val fragments: MutableList<Fragment> = mutableListOf(HomeworkCommitFragment(), HomeworkUncommitFragment())
        // Both fragments read the same extras. Without extras they get no arguments.
        fragments.forEach { it.arguments = intent.extras }
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = BaseTabFragmentPagerAdapter(supportFragmentManager, fragments, mutableListOf("已提交", "未提交"))
        // Tabs are built from the pager's adapter, so the adapter must be set before this call.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
    }
}
