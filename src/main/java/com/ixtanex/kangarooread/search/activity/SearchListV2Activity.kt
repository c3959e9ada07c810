package com.ixtanex.kangarooread.search.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.search.entity.LocalSearchItemBean
import com.ixtanex.kangarooread.search.fragment.SearchBookFragment

/**
 * All results of one section of the global search: "TYPE" is the section's LocalSearchItemBean
 * type and "name" the searched text; the list is the per-type search page of SearchActivity.
 */
class SearchListV2Activity : CommonActivity() {

    /**
     * A missing "TYPE" reads as 0 and a missing "name" as "".
     */
    private val type: Int by lazy { intent.getIntExtra("TYPE", 0) }
    private val name: String by lazy { intent.getStringExtra("name") ?: "" }

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    /**
     * Any type not listed here gets the articles title, matching page 3 chosen below.
     */
    override fun getActionBarTitle(): String = when (type) {
        LocalSearchItemBean.TYPE_SEARCH_GET_COURSE -> "课程"
        LocalSearchItemBean.TYPE_SEARCH_BOOK -> "绘本"
        LocalSearchItemBean.TYPE_SEARCH_CIRCLE -> "圈子"
        LocalSearchItemBean.TYPE_SEARCH_BOOK_LIST -> "书单"
        else -> "文章"
    }

    override fun getLayoutId(): Int = R.layout.activity_search_list_v2

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Section types map to the search-by-type pages: 1 books, 2 book lists, 3 articles,
        // 4 courses, 5 circles.
        val fragment = SearchBookFragment.newInstance(
            when (type) {
                LocalSearchItemBean.TYPE_SEARCH_BOOK -> 1
                LocalSearchItemBean.TYPE_SEARCH_BOOK_LIST -> 2
                LocalSearchItemBean.TYPE_SEARCH_GET_COURSE -> 4
                LocalSearchItemBean.TYPE_SEARCH_CIRCLE -> 5
                else -> 3
            }
        )
        supportFragmentManager.beginTransaction().add(R.id.fl_container, fragment).commit()
        // The fragment's list exists only once its view is made, so the search waits a frame.
        Handler(Looper.getMainLooper()).post {
            // An empty name still starts a search for "".
            fragment.getDatas(name)
        }
    }
}
