/*
 * Shows a tabbed book home page whose tabs are book tags for the child's age range. Loading is a
 * chain of requests: the baby info request sets the age, the age-range request fills the picker
 * options, and the tag request builds one BookListFragment page per tag. Tapping the age label
 * picks a new range and reruns only the tag request, which rebuilds every page. The tag list, the
 * pages and the ViewPager positions share one order. Tab text is restyled by hand on each select
 * and unselect.
 */
package com.ixtanex.kangarooread.experience.activity

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.ArrayMap
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.adapter.BaseTabFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.experience.fragment.BookListFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.popup.SelectBabyAgePopup
import kotlinx.android.synthetic.main.activity_all_book_home_v2.*

class AllBookHomeV2Activity : CommonActivity(), TabLayout.OnTabSelectedListener{

    // Starts from the intent's "id" extra and follows the page the user swipes to. setFragments
    // uses it to choose the starting tab.
    private var tagId = 0
    // Range text such as "0-2". It is shown with a "岁" suffix and sent as babyRange when tags are
    // requested.
    private var ageRange = ""
    private var coverPicture = ""
    // Stays empty until getBabyAgeRange returns a non-empty list, so tapping the age label does
    // nothing before then.
    private var ageRangeList:List<String> = ArrayList()
    private val fragments: MutableList<Fragment> = ArrayList()
    // Holds the same entries that were passed to setFragments, including the prepended "全部" tag,
    // so a pager position indexes straight into it.
    private val tagList:MutableList<TagBean> = ArrayList()

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.tv_age -> if(ageRangeList.isNotEmpty()) {
                SelectBabyAgePopup(
                    applicationContext,
                    ageRange,
                    ageRangeList,
                    object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            // Picking an entry replaces the age, updates the label and reloads the
                            // tags, which rebuilds all pages for the new range.
                            ageRange = ageRangeList[position]
                            setBabyAge()
                            getGoodsTag()
                        }
                    }).showPopupWindow()
            }
        }
    }

    override fun getLayoutId(): Int =
        R.layout.activity_all_book_home_v2

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag id is read before any request starts, so it is already set when setFragments
        // picks the first tab.
        tagId = intent.getIntExtra("id", 0)
        init()
        resizeView()
        getBabyInfo()
        setOnClick()
    }

    private fun init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tab.setSelectedTabIndicator(R.drawable.indicator)
        }
    }

    private fun resizeView() {
        BarUtils.addMarginTopEqualStatusBarHeight(actionbar)
        // The header spans the screen width and is 173dp tall plus the status bar height, since
        // the layout is immersive and draws under the status bar.
        AppUtil.resizeView(fl_header, screenWidth, BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(
            173F))
    }

    private fun setBabyAge() {
        tv_age.text = "${ageRange}岁"
    }

    private fun setOnClick() {
        tv_age.setOnClickListener(this)
    }

    private fun setFragments(list: List<TagBean>) {
        // An empty tag list keeps whatever pages are already shown.
        if(list.isEmpty()) {
            return
        }
        fragments.clear()
        list.forEachIndexed { index, bean ->
            fragments += BookListFragment().apply {
                val bundle = Bundle().apply {
                    putInt("INDEX", index)
                    putString("AGE", ageRange)
                    putSerializable("bean", bean)
                }
                arguments = bundle
            }
        }
        viewPager.adapter = BaseTabFragmentPagerAdapter(supportFragmentManager, fragments, list.map { it.name }.toMutableList())
        // The limit equals the page count, so every page stays alive. For example, 5 tags keep all
        // 5 fragments loaded.
        viewPager.offscreenPageLimit = list.size
        tab.setupWithViewPager(viewPager)
        tab.addOnTabSelectedListener(this)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Relies on tagList being filled before setFragments runs, so this index matches
                // the pager position.
                tagId = tagList[position].id
            }

        })
        // If a tag matches the incoming id, the pager jumps to it. Otherwise the first tab, "全部",
        // stays current. onTabSelected is called directly so the starting tab gets the bold style.
        val findBean = list.find {
            it.id == tagId
        }
        if(findBean != null) {
            val index = list.indexOf(findBean)
            if(index != -1) {
                viewPager.currentItem = index
                onTabSelected(tab.getTabAt(index))
            } else {
                onTabSelected(tab.getTabAt(0))
            }
        } else {
            onTabSelected(tab.getTabAt(0))
        }
    }

    private fun getBabyInfo() {
        showProgressDialog()
        // Step one of the chain. On success it moves to getBabyAgeRange. On failure it only shows
        // the message, so no tags are loaded.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_BABY_INFO, object : RequestHelper.OnDataBack<BabyInfoBean?> {
            override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if(pData != null) {
                    ageRange = pData.babyRange
                } else {
                    // Without baby info the age falls back to "0-2".
                    ageRange = "0-2"
                }
                setBabyAge()
                getBabyAgeRange()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun getGoodsTag() {
        showProgressDialog()
        val dataMap: MutableMap<String, Any?> = ArrayMap()
        dataMap["babyRange"] = ageRange
        RequestHelper.doBaseRequest(this, 0, dataMap, null, Urls.HOMEPAGE_TAG_LIST, object : RequestHelper.OnDataBack<MutableList<TagBean>?> {

            override fun onData(pData: MutableList<TagBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData == null) {
                    return@onData
                }
                // A "全部" tag with only a name set is inserted at index 0, so it is always the
                // first tab.
                val tag = TagBean()
                tag.name = "全部"
                pData.add(0, tag)
                tagList.let {
                    it.clear()
                    it.addAll(pData)
                }
                setFragments(pData)
            }
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun getBabyAgeRange() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_BABY_AGE_RANGE,
            object : RequestHelper.OnDataBack<List<String>?> {

                override fun onData(pData: List<String>?, hasMore: Boolean?, dataCount: String?) {
                    // A null or empty result ends the chain here. No tags are fetched and the age
                    // picker stays inactive.
                    if (pData == null || pData.isEmpty()) {
                        return
                    }
                    ageRangeList = pData
                    setBabyAge()
                    // Sets the label again after the list arrives, then fetches tags for the
                    // current age.
                    getGoodsTag()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    // A tab that loses selection goes back to normal weight at 13dp.
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab == null) {
            return
        }
        val tabName = tab.text.toString().trim()
        val ssb = SpannableString(tabName).apply {
            setSpan(StyleSpan(Typeface.NORMAL),0,tabName.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(13,true),0,tabName.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tab.text = ssb
    }

    // The selected tab is drawn bold at 16dp. Both spans cover the whole trimmed tab text.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) {
            return
        }
        val tabName = tab.text.toString().trim()
        val ssb = SpannableString(tabName).apply {
            setSpan(StyleSpan(Typeface.BOLD),0,tabName.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(16,true),0,tabName.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tab.text = ssb
    }
}
