/*
 * Shows books for one baby age range as tabs: one tab per tag the server returns, with a "全部" tab
 * in front. onCreate only starts the tag request under a progress dialog. The reply builds one
 * BookListFragment per tag, giving each its tab index, the age range and its tag, and wires them
 * into the pager and the tab strip. On failure the dialog closes, the server message shows, and no
 * pager adapter is set.
 */
package com.ixtanex.kangarooread.search.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseTabFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.experience.fragment.BookListFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

/**
 * Books for one baby-age range picked in search ("AGE", e.g. "3-4"): one tab per book tag of
 * that age, "全部" first.
 */
class SearchBabyAgeRangeActivity : CommonActivity() {

    /**
     * A missing extra gives "", so the title reads only "岁" and the request sends an empty range.
     */
    private val ageRange: String by lazy { intent.getStringExtra("AGE") ?: "" }

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun getActionBarTitle(): String = "${ageRange}岁"

    override fun getLayoutId(): Int = R.layout.activity_search_baby_age_range

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getGoodsTag()
    }

    private fun setFragments(list: List<TagBean>) {
        val fragments: MutableList<Fragment> = ArrayList()
        // Index 0 is the "全部" tab, whose tag is a fresh TagBean with only its name set.
        list.forEachIndexed { index, bean ->
            fragments += BookListFragment().apply {
                arguments = Bundle().apply {
                    putInt("INDEX", index)
                    putString("AGE", ageRange)
                    putSerializable("bean", bean)
                }
            }
        }
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = BaseTabFragmentPagerAdapter(supportFragmentManager, fragments, list.map { it.name }.toMutableList())
        // Keeps every tab's fragment alive: with 5 tags plus "全部", all 6 pages stay loaded.
        viewPager.offscreenPageLimit = list.size
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
    }

    private fun getGoodsTag() {
        showProgressDialog()
        val dataMap: MutableMap<String, Any?> = ArrayMap()
        dataMap["babyRange"] = ageRange
        RequestHelper.doBaseRequest(this, 0, dataMap, null, Urls.HOMEPAGE_TAG_LIST, object : RequestHelper.OnDataBack<MutableList<TagBean>?> {
            override fun onData(pData: MutableList<TagBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                val list = pData ?: mutableListOf()
                // Added even to a null or empty reply, so the pager always has at least the "全部"
                // tab.
                list.add(0, TagBean().apply { name = "全部" })
                setFragments(list)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }
}
