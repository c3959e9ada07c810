/*
 * Loads parent book tags from the server once baby info arrives and builds one ViewPager2 page per
 * tag, with a locally added "推荐" entry at the front. The flow is onShowBabyInfo, then
 * getParentBookTags, then initViewPager, then setFragments. The tag list drives three things in
 * step by index: tab names, page fragments and the tags shown in the "more tabs" popup. Tab
 * selection restyles the tab text, picking a page in the popup moves the pager, and each page
 * change stores a tracking record with that page's tag id.
 */
package com.ixtanex.kangarooread.tab_find.fragment

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixtanex.kangarooread.MainV3Activity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.base.base_fragment.BaseMainFragment
import com.ixtanex.kangarooread.flutter.entity.TrackDataBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.tab_find.entity.BookTagBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.popup.HomeAllTagsPopup
import kotlinx.android.synthetic.main.fragment_book_recommend.*

class TabBookRecommendFragment : BaseMainFragment(), TabLayout.OnTabSelectedListener {
    // After a successful load, titles and allTagsList point to the same list, so index i names the
    // tab, the popup entry and fragments[i] of pager position i.
    private var titles: MutableList<BookTagBean> = ArrayList()
    private val fragments: MutableList<BaseFragment> = ArrayList()
    private var allTagsList: MutableList<BookTagBean> = ArrayList()
    // These heights are filled in by posted callbacks in initView and stay 0 until layout has run;
    // the popup is not shown while any of them is 0.
    private var mFragmentParentHeight = 0
    private var mTabLayoutHeight = 0

    private var babyInfoBean: BabyInfoBean? = null

    override fun getActionBarTitle(): String =
        ""

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_book_recommend
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initView() {
        view?.findViewById<TextView>(R.id.tv_more_tabs)?.apply {
            setOnClickListener {
                if (null == activity) {
                    return@setOnClickListener
                }
                // This cast requires the host activity to be a MainV3Activity.
                val mActivityBottomBarHeight =
                    (activity as MainV3Activity).mActivityBottomBarHeight
                // The popup height is the parent height minus the tab layout's bottom plus the
                // activity bottom bar height. For example, 1200 - 150 + 140 gives 1190.
                if (mFragmentParentHeight != 0 && mTabLayoutHeight != 0 && mActivityBottomBarHeight != 0) {
                    val popup = HomeAllTagsPopup(requireActivity(),
                        mFragmentParentHeight - mTabLayoutHeight + mActivityBottomBarHeight,
                        allTagsList,
                        object : OnItemClickListener {
                            override fun OnItemClick(position: Int) {
                                viewpager2.setCurrentItem(position, true)
                            }

                        })
                    popup.showPopupWindow(tab_layout)
                }
            }
        }

        view?.findViewById<RelativeLayout>(R.id.parent)?.apply {
            // Posting defers the read until after layout; reading the height directly here would
            // return 0.
            post {
                mFragmentParentHeight = view?.findViewById<RelativeLayout>(R.id.parent)?.height ?: 0
            }
        }
        view?.findViewById<TabLayout>(R.id.tab_layout)?.apply {
            post {
                // bottom is the tab layout's lower edge inside its parent, so subtracting it from
                // the parent height leaves the space below the tabs.
                mTabLayoutHeight = tab_layout?.bottom ?: 0
            }
        }
    }

    override fun initData() {

    }

    // Position 0 is the prepended recommend entry, so it gets the baby info; every other position
    // builds a page from that tag's id.
    private fun setFragments() {
        fragments.clear()
        titles.forEachIndexed { index, bookTagBean ->
            val fragment = if (index == 0) {
                HomeRecommendFragment.newInstance(pData = babyInfoBean)
            } else {
                HomeBookTagFragment.newInstance(bookTagBean.id)
            }
            fragments.add(fragment)
        }
    }

    private fun initViewPager() {
        if (null == activity) {
            return
        }

        setFragments()
        // Swiping is off, so pages change only through tabs or the popup.
        viewpager2.isUserInputEnabled = false
        // createFragment hands back the prebuilt instances from fragments, so setFragments must
        // run before the adapter is set.
        viewpager2.adapter = object : FragmentStateAdapter(requireActivity()) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        // Keeps every page alive off-screen rather than recreating it on switch.
        viewpager2.offscreenPageLimit = fragments.size
        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Logs.loge("viewPager2", "position:" + position)
                if (isAdded) {
                    // Uses allTagsList, which is the same list as titles, so position 0 records
                    // whatever id the locally built recommend entry holds.
                    TrackingData.getInstance().dataTrackingStorage(requireActivity().applicationContext,
                        TrackingData.getInstance().homeTab,
                        "",JSON.toJSONString(TrackDataBean(allTagsList[position].id)))
                }
            }
        })
        tab_layout.addOnTabSelectedListener(this)
        // The mediator sets tab.text from titles; the selection listener added just above then
        // rewrites that text with spans.
        TabLayoutMediator(tab_layout, viewpager2) { tab, position -> tab.text = titles[position].name }.attach()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.apply {
            val str = tab.text.toString()
            // Span ends use the trimmed length so they match the trimmed string placed in the
            // SpannableString.
            val text = SpannableString(str.trim())
            text.setSpan(StyleSpan(Typeface.BOLD), 0, str.trim().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(AbsoluteSizeSpan(16, true), 0, str.trim().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tab.text = text
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.apply {
            val str = tab.text.toString()
            val text = SpannableString(str.trim())
            // Undoes the selected style: normal weight at 13dp instead of bold at 16dp.
            text.setSpan(StyleSpan (Typeface.NORMAL ), 0 , str.trim().length , Spanned.SPAN_INCLUSIVE_EXCLUSIVE) // 0 - text.length()
            text.setSpan(AbsoluteSizeSpan(13, true) , 0 , str.trim().length  , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) // 0 - text.length()
            tab.setText(text)
        }

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun isSubFragment(): Boolean {
        return true
    }

    // Each delivery of baby info stores it and requests the tags again, which rebuilds the pages.
    override fun onShowBabyInfo(pData: BabyInfoBean?) {
        super.onShowBabyInfo(pData)
        babyInfoBean = pData
        getParentBookTags()
    }

    /**
     * 获取孩子阶段推荐内容（父主题）
     *
     * */
    private fun getParentBookTags() {
        if (activity == null) {
            return
        }
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.BOOK_PARENT_TAG,
            object : RequestHelper.OnDataBack<MutableList<BookTagBean>> {
                override fun onData(pData: MutableList<BookTagBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        val recommend = BookTagBean().apply {
                            name = "推荐"
                        }
                        // Inserting at index 0 shifts every server tag by one, which lines up with
                        // setFragments treating index 0 as the recommend page.
                        pData.add(0,recommend)
                        titles = pData
                        allTagsList = pData
                        initViewPager()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }
}
