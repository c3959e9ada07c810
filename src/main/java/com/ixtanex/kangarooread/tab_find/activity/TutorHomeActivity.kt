/*
 * Tutor home screen with one ViewPager page per tag, filtered by the baby's age range. Startup
 * chains three requests. Baby info sets the age range, the list of available ranges enables the
 * age picker, and the tag list for the current range builds the pages after an extra leading tag
 * is inserted. Choosing another age in the popup repeats only the tag request and rebuilds every
 * page. The tab selection callbacks restyle tab titles, making the selected one bold and larger.
 */
package com.ixtanex.kangarooread.tab_find.activity

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.adapter.BaseTabFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.tab_find.fragment.TutorListFragment
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.popup.SelectBabyAgePopup

class TutorHomeActivity : CommonActivity(), TabLayout.OnTabSelectedListener {
    /**
     * Tag to open first, from the intent extra "id"; it is 0 when absent and is matched against
     * tag ids in setFragments.
     */
    private val tagId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Current "a-b" age range, sent with the tag request and copied into each page's arguments.
     */
    private var ageRange = ""
    /**
     * Choices for the age popup. It stays empty until the range request returns a non-empty list,
     * and the popup is not shown while it is empty.
     */
    private var ageRangeList: List<String> = ArrayList()
    private val fragments = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        resizeView()
        getBabyInfo()
        setOnClick()
    }

    private fun init() {
        // Below API 23 the selected-tab indicator drawable is set here from code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById<TabLayout>(R.id.tab).setSelectedTabIndicator(R.drawable.indicator)
        }
    }

    private fun resizeView() {
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.actionbar))
        // Header height is the status bar height plus 173dp and its width is the screen width, so
        // the header extends under the status bar.
        AppUtil.resizeView(findViewById(R.id.fl_header), BaseActivity.screenWidth, BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(173f))
    }

    private fun setBabyAge() {
        findViewById<TextView>(R.id.tv_age).text = "${ageRange}岁"
    }

    private fun setOnClick() {
        findViewById<TextView>(R.id.tv_age).setOnClickListener(this)
    }

    private fun setFragments(list: List<TagBean>) {
        // Guard for an empty list; when called from getGoodsTag the list always holds at least the
        // inserted tag.
        if (list.isEmpty()) {
            return
        }
        fragments.clear()
        // Each page gets its position, the age range at build time and its tag. Pages keep that
        // range until the next age change rebuilds them.
        list.forEachIndexed { index, tagBean ->
            val fragment = TutorListFragment()
            val bundle = Bundle()
            bundle.putInt("INDEX", index)
            bundle.putString("AGE", ageRange)
            bundle.putSerializable("bean", tagBean)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = BaseTabFragmentPagerAdapter(
            supportFragmentManager,
            fragments,
            list.map {
                it.name
            }.toMutableList()
        )
        // Keeps every page alive, so no page is recreated when swiping across all tags.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = list.size
        findViewById<TabLayout>(R.id.tab).setupWithViewPager(findViewById(R.id.viewPager))
        findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(this)
        // Starts on the tag whose id equals tagId, or on the first page otherwise. Styling is
        // applied by calling onTabSelected directly instead of waiting for a selection event.
        var toIndex = list.firstOrNull {
            it.id == tagId
        }
        if (toIndex != null) {
            val index = list.indexOf(toIndex)
            if (index != -1) {
                findViewById<ViewPager>(R.id.viewPager).currentItem = index
                onTabSelected(findViewById<TabLayout>(R.id.tab).getTabAt(index))
            } else {
                onTabSelected(findViewById<TabLayout>(R.id.tab).getTabAt(0))
            }
        } else {
            onTabSelected(findViewById<TabLayout>(R.id.tab).getTabAt(0))
        }
    }

    private fun getBabyInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_BABY_INFO,
            object : RequestHelper.OnDataBack<BabyInfoBean> {
                override fun onData(
                    pData: BabyInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    // A null payload falls back to "0-2". The dialog is closed here because the
                    // next request shows none.
                    if (pData != null) ageRange = pData.babyRange else ageRange = "0-2"
                    setBabyAge()
                    // Next step of the chain; if it fails, no tags are loaded.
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
        val map = ArrayMap<String, Any>()
        map["ageRange"] = ageRange
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_TUTOR_TAG_LIST,
            object : RequestHelper.OnDataBack<MutableList<TagBean>> {
                override fun onData(pData: MutableList<TagBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        // Inserts a first tag with only its name set. Page 0 becomes this
                        // catch-all tab, and every tag from the server moves one position later.
                        it.add(0, TagBean().apply {
                            name = "全部"
                        })
                        setFragments(it)
                    }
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
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.GET_BABY_AGE_RANGE,
            object : RequestHelper.OnDataBack<List<String>> {
                override fun onData(pData: List<String>?, hasMore: Boolean?, dataCount: String?) {
                    // A null or empty list ends the chain: no tags are requested, no pages are
                    // built and the age picker stays disabled.
                    if (pData != null && pData.isNotEmpty()) {
                        ageRangeList = pData
                        setBabyAge()
                        getGoodsTag()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tutor_home
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Resets an unselected tab to normal weight at 13dp; the true flag means dip units. The
     * trimmed text is wrapped in a fresh span each time.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            val str = it.text.toString().trim()
            val tab_title: SpannableString = SpannableString(str)
            tab_title.setSpan(
                StyleSpan(Typeface.NORMAL),
                0,
                str.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tab_title.setSpan(AbsoluteSizeSpan(13, true), 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = tab_title
        }
    }

    /**
     * Counterpart of onTabUnselected that makes the tab bold at 16dp; it is also called directly
     * from setFragments for the starting tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            val str = it.text.toString().trim()
            val tab_title: SpannableString = SpannableString(str)
            tab_title.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                str.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tab_title.setSpan(AbsoluteSizeSpan(16, true), 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = tab_title
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_age -> {
                if (ageRangeList.isNotEmpty()) {
                    // The popup receives the current range and the list. Picking an entry replaces
                    // the range, updates the label and fetches the tags again, which rebuilds all
                    // pages.
                    SelectBabyAgePopup(applicationContext, ageRange, ageRangeList, object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            ageRange = ageRangeList[position]
                            setBabyAge()
                            getGoodsTag()
                        }
                    }).showPopupWindow()
                }
            }
        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
