/*
 * Loads the parent book tags from the server, puts a "推荐" tag in front and shows one
 * BookLibraryFragment per tag in a ViewPager2 that is linked to a TabLayout. onCreate wires the
 * more-tabs button, records layout heights once views are laid out, and starts the request. The
 * pager is built only after the request succeeds. Tab callbacks restyle titles so the selected tab
 * is bold at 16dp and the others are normal at 13dp. A popup listing all tags can jump the pager
 * to any page.
 */
package com.ixtanex.kangarooread.home.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.tab_find.entity.BookTagBean
import com.ixtanex.kangarooread.tab_find.fragment.BookLibraryFragment
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.popup.HomeAllTagsPopup
import kotlinx.android.synthetic.main.activity_book_library.*

/**
 * 绘本标签
 */
class BookLibraryActivity : CommonActivity(), TabLayout.OnTabSelectedListener {
    private var babyInfoBean: BabyInfoBean? = null

    // Set from posted callbacks after layout. It stays 0 until then, and while it is 0 the
    // more-tabs button does nothing.
    private var mFragmentParentHeight: Int = 0
    private var mTabLayoutHeight: Int = 0

    // Replaced by the server list on success, which is the same list object later assigned to
    // allTagsList.
    private var titles: MutableList<BookTagBean> = ArrayList()

    // Builds one fragment per title, in the same order as the titles, so pager position i matches
    // titles[i] and the popup's position i.
    private fun setFragments() {
        fragments.clear()
        titles.forEach {
            fragments.add(BookLibraryFragment.newInstance(it.id))
        }
    }

    val fragments: MutableList<BaseFragment> = ArrayList()

    private var allTagsList: MutableList<BookTagBean> = ArrayList()

    private fun initViewPager() {
        setFragments()

        // Swiping is off, so pages change only through tab taps or the popup.
        viewpager2.isUserInputEnabled = false

        viewpager2.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount() =
                fragments.size

        }
        // Keeps every tag page alive off-screen. The size is at least 1 because the "推荐" tag is
        // always prepended.
        viewpager2.offscreenPageLimit = fragments.size
        tab_layout.addOnTabSelectedListener(this)
        // The mediator creates one tab per adapter item and labels it with the matching title's
        // name.
        TabLayoutMediator(
            tab_layout,
            viewpager2
        ) { tab, position ->
            tab.text = titles[position].name
        }.attach()

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            // The span is rebuilt from the tab's plain trimmed text, so earlier styling is
            // dropped. For "绘本", both spans cover 0 to 2.
            val tabString = tab.text.toString().trim()
            val titleTextHeightSpan =
                SpannableString(tabString)
            titleTextHeightSpan.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                tabString.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // The true flag makes 16 a dip size rather than pixels.
            titleTextHeightSpan.setSpan(
                AbsoluteSizeSpan(16, true),
                0,
                tabString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tab.setText(titleTextHeightSpan)
        }


    }

    // Mirrors onTabSelected, but uses normal weight and 13dip, so only the selected tab stands
    // out.
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab != null) {
            val tabString = tab.text.toString().trim()
            val titleTextHeightSpan =
                SpannableString(tabString)
            titleTextHeightSpan.setSpan(
                StyleSpan(Typeface.NORMAL),
                0,
                tabString.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            titleTextHeightSpan.setSpan(
                AbsoluteSizeSpan(13, true),
                0,
                tabString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tab.setText(titleTextHeightSpan)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tv_more_tabs.setOnClickListener {
            // The popup fills the space below the tabs. For example, a parent height of 1800 and a
            // tab bottom of 300 give a popup height of 1500.
            if (mFragmentParentHeight != 0 && mTabLayoutHeight != 0) {
                HomeAllTagsPopup(
                    this,
                    mFragmentParentHeight - mTabLayoutHeight,
                    allTagsList,
                    object : OnItemClickListener {
                        // The popup position indexes allTagsList, which is the same list as the
                        // pager's titles, so it maps straight to a page.
                        override fun OnItemClick(position: Int) {
                            viewpager2.currentItem = position
                        }

                    }
                ).showPopupWindow(tab_layout)
            }
        }
        // post runs after layout, when height and bottom hold their measured values instead of 0.
        parent_layout.post {
            mFragmentParentHeight = parent_layout.height
        }
        tab_layout.post {
            mTabLayoutHeight = tab_layout.bottom
        }

        getParentBookTags()
    }

    override fun getLayoutId(): Int
            = R.layout.activity_book_library

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "绘本库"
    }

    override fun isImmerse(): Boolean
            = true

    override fun showBackBtn(): Boolean
            = true

    override fun showActionBar(): Boolean
            = true

    override fun registerEventbus(): Boolean
            = false

    // Only shows the progress dialog here. Both the success and failure callbacks dismiss it.
    private fun getParentBookTags() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            0, null, null,
            Urls.BOOK_PARENT_TAG, object :
                RequestHelper.OnDataBack<MutableList<BookTagBean>> {
                override fun onData(

                    pData: MutableList<BookTagBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    if (pData != null) {
                        val firstTag = BookTagBean().apply {
                            this.name = "推荐"
                        }
                        // The prepended tag sets only a name, so its fragment is created with the
                        // bean's default id.
                        pData.add(0, firstTag)
                        titles = pData
                        allTagsList = pData
                        initViewPager()
                    }

                }

                // On failure no pager is built, and the server message is shown only when a status
                // object is present.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

}
