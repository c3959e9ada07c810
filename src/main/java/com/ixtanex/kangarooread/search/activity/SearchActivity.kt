/*
 * Runs the search screen. On creation it builds an age-range grid and a two-column
 * recommended-search grid, fills both from server requests, shows the saved search history as tags
 * and wires the search box. It then builds a six-page tab pager of result fragments. Keyboard
 * searches, the search button and tag taps all go through search(). search() may append the query
 * to the comma-joined SEARCH_RECORDS preference, then swaps the browse scroll view for the result
 * pager and asks every fragment to load results. searchText is read back by SearchAllAdapter,
 * which hands it to its inner adapters.
 */
package com.ixtanex.kangarooread.search.activity

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.activate_card.entity.TrackInputSearchBean
import com.ixtanex.kangarooread.activate_card.entity.TrackRecommendSearchBean
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.get_campain.entity.HotSearchBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.search.entity.LocalSearchItemBean
import com.ixtanex.kangarooread.search.entity.RecommendSearchBean
import com.ixtanex.kangarooread.search.fragment.SearchBookFragment
import com.ixtanex.kangarooread.search.fragment.SearchRecommendFragment
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.activity_search.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 搜索页面
 */
class SearchActivity : SimpleActivity(), TabLayout.OnTabSelectedListener {
    /*搜索框的提示内容*/
    private var hintText = ""
    /**
     * Holds the last typed or tapped query, untrimmed. It is internal so SearchAllAdapter can read
     * it while binding, and the tv_more handler in initRv passes its trimmed value on.
     */
    internal var searchText = ""
    /**
     * Holds a range string such as "0-2", set by getBabyInfo. initBookTags parses the part after
     * the dash; while this is empty, that parse fails and the fallback age is used.
     */
    private var babyRange = ""

    /**
     * Holds the pager pages in tab order. searchAllData casts index 0 to SearchRecommendFragment
     * and every later index to SearchBookFragment, so setFragments must keep that order.
     */
    private val mFragments = mutableListOf<Fragment>()

    /*年龄段adapter*/
    private val ageAdapter by lazy {
        AgeRangeAdapter(mutableListOf())
    }

    /*本地搜索内容*/
    private val searchList = mutableListOf<LocalSearchItemBean<*>>()

    /*本地搜索过滤的adapter*/
    private val adapter by lazy {
        // Receives this activity so the adapter can read searchText and applicationContext
        // whenever a section is bound.
        SearchAllAdapter(this, mutableListOf())
    }

    /*推荐搜索adapter*/
    private val recommendSearchAdapter by lazy {
        RecommendSearchAdapter(mutableListOf())
    }

    /*头部*/
    private val headerView: View by lazy {
        // Inflated against rv's parent without being attached, so the parent only supplies layout
        // params.
        layoutInflater.inflate(
            R.layout.header_list_search_course,
            rv.parent as ViewGroup, false
        )
    }

    private val emptyView: View by lazy {
        layoutInflater.inflate(
            R.layout.empty_search_book,
            rv.parent as ViewGroup, false
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * The grids get their adapters and listeners before their requests are sent, and the requests
     * fill those adapters. initViewPager fills mFragments, which searchAllData indexes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The screen is immersive (isImmerse returns true), so the search bar is pushed down by
        // the status bar height to keep it from sitting under the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(rl_search_bar)
        init()
        //初始化宝宝年龄段
        initBabyAgeRange()
        getBabyAgeRange()
        //设置推荐年龄段的监听
        setAgeAdapterOnClick()
        //设置点击监听
        setOnClick()
        //初始化搜索记录
        initSearchRecords()
        //添加输入框监听
        addTextWatcher()
        //初始化列表
        initRv()
        //初始化需要切换的Viewpager
        initViewPager()
        initRecommendSearch()
        //请求推荐搜索的内容
        getRecommendSearch()
    }

    private fun init() {
        // The caller's "content" extra becomes the placeholder. It is also the query that search()
        // uses when the box is blank.
        intent.getStringExtra("content")?.let {
            hintText = it
            et.hint = hintText
        }
    }

    /*搜索宝宝年龄段adapter点击事件*/
    private fun setAgeAdapterOnClick() {
        // Opens the age-range screen with the raw range string, without the 岁 suffix the adapter
        // displays.
        ageAdapter.setOnItemClickListener { adapter, _, position ->
            val ageRange = adapter.data[position]
            IntentHelper.showSearchBabyAgeRangeActivity(applicationContext, "$ageRange")
        }
    }

    /*设置点击事件*/
    private fun setOnClick() {
        // Both views route to onClick below, which dispatches on the view id.
        iv_back.setOnClickListener(this)
        tv_search_btn.setOnClickListener(this)
    }

    /*初始化推荐搜索*/
    private fun initRecommendSearch() {
        rv_recommend_search.layoutManager = GridLayoutManager(applicationContext, 2)
        // The count check stops a repeated call from stacking a second 12dp gap decoration on the
        // same grid.
        if (rv_recommend_search.itemDecorationCount == 0) {
            rv_recommend_search.addItemDecoration(
                GridItemDecoration(
                    ConvertUtils.dp2px(12F), 2, false
                )
            )
        }
        rv_recommend_search.adapter = recommendSearchAdapter
        // Resets click to 0 on every bean and sets it to 1 on the tapped one. It then logs a
        // tracking event carrying the bean's id and its grid position, and follows the bean's
        // redirect type and URL.
        recommendSearchAdapter.setOnItemClickListener { adapter, _, position ->
            adapter.data.forEach {
                (it as RecommendSearchBean).click = 0
            }
            val bean = adapter.data[position] as RecommendSearchBean
            bean.click = 1
            TrackingData.instance.dataTrackingStorage(
                applicationContext,
                TrackingData.instance.searchRecommend,
                TrackingData.instance.homeSearch,
                JSON.toJSONString(
                    TrackRecommendSearchBean(
                        bean.id,
                        position
                    )
                )
            )
            IntentHelper.jumpRedirectUrl(
                applicationContext,
                bean.redirectType, bean.redirectUrl, ""
            )
        }
    }

    /*初始化本地搜索过滤的列表*/
    private fun initRv() {
        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.adapter = adapter
        // Handles only child clicks; SearchAllAdapter registers tv_more as the clickable child.
        // Tapping it opens the full list for that section's itemType, using the trimmed current
        // query.
        adapter.setOnItemChildClickListener { adapter, _, position ->
            val type = (adapter.data[position] as LocalSearchItemBean<*>).itemType
            IntentHelper.showSearchListV2Activity(applicationContext, type, searchText.trim())
        }
    }

    /*初始化热门搜索标签*/
    private fun initHotSearch(list: List<HotSearchBean>) {
        // initHotSearch and initBookTags share flowlayout, so whichever runs last replaces the
        // other's adapter and tag listener.
        flowlayout.adapter = object : TagAdapter<HotSearchBean>(list) {
            override fun getView(parent: FlowLayout?, position: Int, t: HotSearchBean?): View {
                val tv = LayoutInflater.from(this@SearchActivity)
                    .inflate(R.layout.item_search_book_tag, flowlayout, false) as TextView
                t?.let {
                    tv.text = it.name
                    tv.setTextColor(Color.parseColor("#666666"))
                    tv.setBackgroundResource(R.drawable.bg_f4f4f4_14dp)
                }
                return tv
            }
        }

        // A hot tag searches for its description, not the name shown on the tag. isRecord is
        // false, so the tap is not added to the history.
        flowlayout.setOnTagClickListener { view, position, parent ->
            searchText = list[position].description
            et.text = Editable.Factory.getInstance().newEditable(searchText)
            search(searchText, false)
            true
        }
    }

    /*初始化绘本标签*/
    private fun initBookTags(list: List<TagBean>) {
        // Tags get text and stroke colours that cycle in groups of five by position; each stroke
        // is 0.5dp wide.
        flowlayout.adapter = object : TagAdapter<TagBean>(list) {
            override fun getView(parent: FlowLayout?, position: Int, t: TagBean?): View {
                val tv = LayoutInflater.from(this@SearchActivity)
                    .inflate(R.layout.item_search_book_tag, flowlayout, false) as TextView
                t?.let {
                    tv.text = it.name
                    // mutate() confines the stroke change to this tag's own copy of the
                    // background.
                    val gradientDrawable: GradientDrawable = tv.background.mutate() as GradientDrawable
                    // Works like the age grid but with period 5: positions 0, 5 and 10 take the
                    // first branch. Position 7 matches (7 - 2) % 5 == 0, the third branch, and
                    // positions 4 and 9 fall to else.
                    if (position % 5 == 0) {
                        tv.setTextColor(Color.parseColor("#429CF6"))
                        gradientDrawable.setStroke(
                            ConvertUtils.dp2px(
                                0.5F
                            ), Color.parseColor("#3C99F5")
                        )
                    } else if ((position - 1) % 5 == 0) {
                        tv.setTextColor(Color.parseColor("#FFB824"))
                        gradientDrawable.setStroke(
                            ConvertUtils.dp2px(
                                0.5F
                            ), Color.parseColor("#FFAD00")
                        )
                    } else if ((position - 2) % 5 == 0) {
                        tv.setTextColor(Color.parseColor("#8CC76C"))
                        gradientDrawable.setStroke(
                            ConvertUtils.dp2px(
                                0.5F
                            ), Color.parseColor("#8CC76C")
                        )
                    } else if ((position - 3) % 5 == 0) {
                        tv.setTextColor(Color.parseColor("#A13AFF"))
                        gradientDrawable.setStroke(
                            ConvertUtils.dp2px(
                                0.5F
                            ), Color.parseColor("#9E34FF")
                        )
                    } else {
                        tv.setTextColor(Color.parseColor("#FE5702"))
                        gradientDrawable.setStroke(
                            ConvertUtils.dp2px(
                                0.5F
                            ), Color.parseColor("#FE5702")
                        )
                    }
                }
                return tv
            }
        }
        // Passes the upper bound of babyRange minus one. For "0-2", the split gives ["0", "2"], so
        // the age passed is 1. A range with no dash, or a non-numeric second part, throws, and the
        // catch passes 1 instead.
        flowlayout.setOnTagClickListener { view, position, parent ->
            var age: Int
            val bean = list[position]
            try {
                age = babyRange.split("-")[1].toInt()
                IntentHelper.showBookTopicTagActivity(applicationContext, bean.id, age - 1)
            } catch (e: Exception) {
                IntentHelper.showBookTopicTagActivity(applicationContext, bean.id, 1)
            }
            true
        }
    }


    /*初始化宝宝年龄段*/
    private fun initBabyAgeRange() {
        // Lays out four columns with 13dp gaps. The decoration is added without a count check, so
        // this runs once, from onCreate.
        rv_baby_age.layoutManager = GridLayoutManager(applicationContext, 4)
        rv_baby_age.addItemDecoration(
            GridItemDecoration(
                ConvertUtils.dp2px(13F), 4, false
            )
        )
        rv_baby_age.adapter = ageAdapter
    }

    /*初始化搜索记录*/
    private fun initSearchRecords() {
        // History is stored as one comma-joined string, oldest first, because search() and
        // onSearchRecord append new entries at the end.
        val records = SpUtils.getString(applicationContext, "SEARCH_RECORDS", "")
        // The section is hidden while history is empty, for example right after tv_clear_records
        // stores "".
        ll_search_records.visibility = if (records!!.isEmpty()) View.GONE else View.VISIBLE
        if (records.isNotEmpty()) {
            // Shows newest first, at most ten tags. For example, "a,b,c" is shown as c, b, a.
            fl_record.adapter = object : TagAdapter<String>(records.split(",").reversed().take(10)) {
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    val tv = LayoutInflater.from(this@SearchActivity)
                        .inflate(R.layout.item_search_book_tag, flowlayout, false) as TextView
                    t?.let {
                        tv.text = it
                        tv.setTextColor(Color.parseColor("#666666"))
                        tv.setBackgroundResource(R.drawable.bg_f4f4f4_14dp)
                    }
                    return tv
                }
            }
            // Re-reads and reverses the stored string so the tapped position indexes the same
            // order as the displayed tags. The shown tags are the first ten of that reversed list.
            // isRecord is false, so the history order stays as it is.
            fl_record.setOnTagClickListener { view, position, parent ->
                searchText =
                    SpUtils.getString(applicationContext, "SEARCH_RECORDS", "")!!.split(",").reversed()[position]
                et.text = Editable.Factory.getInstance().newEditable(searchText)
                search(searchText, false)
                true
            }
        }
    }

    /*添加输入框的监听*/
    private fun addTextWatcher() {
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is visible only while the box holds at least one character.
                iv_delete_text.visibility = if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Clearing the box triggers afterTextChanged, which then hides this icon.
        iv_delete_text.setOnClickListener {
            et.text = Editable.Factory.getInstance().newEditable("")
        }
        // Stores an empty history, then rebuilds the view, which hides the whole history section.
        tv_clear_records.setOnClickListener {
            SpUtils.putString(applicationContext, "SEARCH_RECORDS", "")
            initSearchRecords()
        }

        // Only the keyboard's search action runs a query, but true is returned for every action,
        // which marks it as handled.
        et.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The untrimmed text is kept in searchText; trimming happens in search() and in
                // the result adapters.
                searchText = et.text.toString()
                search(searchText, true)

            }
            true
        }
    }


    /**
     * 搜索动作
     * @param content String
     */
    private fun search(content: String, isRecord: Boolean) {
        // Hides the keyboard first, on every path, including blank input.
        KeyboardUtils.hideSoftInput(this@SearchActivity)
        // Blank or whitespace-only input searches hintText instead, which is the "content" extra
        // or "" when none was passed. Only non-blank input can be recorded.
        if (content.trim().isNotEmpty()) {
            if (isRecord) {
                //记录搜索记录
                val records = SpUtils.getString(applicationContext, "SEARCH_RECORDS", "")
                // Duplicates are found by exact string match after splitting on commas. An
                // existing entry is therefore not moved, and "cat" and " cat" count as different
                // entries.
                if (!records!!.split(",").contains(content)) {
                    // No leading comma is written when history is empty: "" becomes "cat", and
                    // "cat" becomes "cat,dog".
                    SpUtils.putString(
                        applicationContext,
                        "SEARCH_RECORDS",
                        if (records.isEmpty()) {
                            content
                        } else {
                            "$records,$content"
                        }
                    )
                }
            }
            searchAllData(content)
        } else {
            searchAllData(hintText)
        }
    }


    /**
     * Posts the query as a type 2 tracking record. Success is ignored; a failure only shows its
     * message as a toast.
     */
    private fun dataTrackingStorage(content: String) {
        val params = ArrayMap<String, Any>()
        params["content"] = content
        params["type"] = 2
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.DATA_TRACKING_STORAGE, object :
            RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /*获取推荐搜索列表*/
    private fun getRecommendSearch() {
        // The progress dialog is dismissed in both callbacks. Null data leaves the grid as it was.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this@SearchActivity,
            0, null, null, Urls.GET_SEARCH_RECOMMEND, object : RequestHelper.OnDataBack<List<RecommendSearchBean>> {
                override fun onData(pData: List<RecommendSearchBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        recommendSearchAdapter.setNewData(it)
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


    /**
     * 获取搜索宝宝年龄段
     */
    private fun getBabyAgeRange() {
        // No progress dialog is shown here. Null data leaves the age grid empty, as created.
        RequestHelper.doBaseRequest(
            this@SearchActivity,
            0, null, null, Urls.GET_BABY_AGE_RANGE, object : RequestHelper.OnDataBack<List<String>> {
                override fun onData(pData: List<String>?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        ageAdapter.setNewData(it)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /*获取宝宝信息，初始化绘本标签*/
    private fun getBabyInfo() {
        // Stores the returned range in babyRange and loads book tags for it. With null data, "0-2"
        // is used for both. On failure, babyRange stays as it was and no tags are loaded.
        RequestHelper.doBaseRequest(
            this@SearchActivity,
            0, null, null, Urls.GET_BABY_INFO, object : RequestHelper.OnDataBack<BabyInfoBean> {
                override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        babyRange = pData.babyRange

                        getGoodsTag(pData.babyRange)
                    } else {
                        babyRange = "0-2"
                        getGoodsTag("0-2")
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Sends the range in the request's fourth argument, an array. A null tag list leaves
     * flowlayout unchanged.
     */
    private fun getGoodsTag(ageRange: String) {
        RequestHelper.doBaseRequest(
            this@SearchActivity,
            0, null, arrayOf(ageRange), Urls.GET_GOODS_TAG, object : RequestHelper.OnDataBack<List<TagBean>> {
                override fun onData(pData: List<TagBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        initBookTags(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /*获取热门搜索标签*/
    private fun getHotSearch() {
        // A null or empty list leaves flowlayout unchanged, keeping any tags already set.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this@SearchActivity,
            0, null, null, Urls.GET_HOT_SEARCH_TAG, object : RequestHelper.OnDataBack<List<HotSearchBean>> {
                override fun onData(pData: List<HotSearchBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (pData != null && pData.isNotEmpty()) {
                        initHotSearch(pData)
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

    /**
     * 查询数据
     */
    private fun searchAllData(content: String) {
        // Hides the browse content and shows the result pager. It then posts the fragment calls to
        // the main looper, so they run as a later message rather than inside the current call.
        scroll_view.visibility = View.GONE
        rl_search_view.visibility = View.VISIBLE
        //通知各页面加载搜索结果
        Handler(Looper.getMainLooper()).post {
            (mFragments[0] as SearchRecommendFragment).getDatas(content)
            // Index 0 is the recommend page, and indexes 1 up to the last are book pages, matching
            // the order built in setFragments.
            for (i in 1 until mFragments.size) {
                (mFragments[i] as SearchBookFragment).getDatas(content)
            }
        }
    }

    /**
     * 滑动viewpager
     */
    fun scrollViewPager(index: Int) {
        // Switches the pager to a page by index in setFragments order; for example, 1 is the 绘本
        // page.
        viewpager.currentItem = index
    }

    /**
     * 初始化viewpager
     */
    private fun initViewPager() {
        setFragments()
        // The pager adapter takes mFragments as filled just before, so setFragments must run
        // first.
        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        // Setting the limit to the page count keeps every page alive, so each fragment stays
        // available to searchAllData.
        viewpager.offscreenPageLimit = mFragments.size
        // Tabs come from the pager adapter, so setTabs runs after this line. Tab 0 is styled by a
        // direct call because it is already selected when the listener is added.
        tab_layout.setupWithViewPager(viewpager)
        tab_layout.addOnTabSelectedListener(this)
        setTabs()
        onTabSelected(tab_layout.getTabAt(0))
    }

    /**
     * 设置viewpager的fragment
     */
    private fun setFragments() {
        // The order fixes each tab's meaning: index 0 is the recommend page, then
        // SearchBookFragment with arguments 1 to 5 backs the 绘本, 书单, 文章, 课程 and 圈子 tabs.
        mFragments.add(
            SearchRecommendFragment.newInstance()
        )
        mFragments.add(
            SearchBookFragment.newInstance(1)
        )
        mFragments.add(
            SearchBookFragment.newInstance(2)
        )
        mFragments.add(
            SearchBookFragment.newInstance(3)
        )
        mFragments.add(
            SearchBookFragment.newInstance(4)
        )
        mFragments.add(
            SearchBookFragment.newInstance(5)
        )
    }

    /**
     * 设置tab标题
     */
    private fun setTabs() {
        tab_layout.getTabAt(0)?.setText("推荐")
        tab_layout.getTabAt(1)?.setText("绘本")
        tab_layout.getTabAt(2)?.setText("书单")
        tab_layout.getTabAt(3)?.setText("文章")
        tab_layout.getTabAt(4)?.setText("课程")
        tab_layout.getTabAt(5)?.setText("圈子")
    }

    /*init header view*/
    private fun setHeaderView(count: Int, tag: String) {
        // Fills in the count and tag; for example, 5 and "cat" give 共有5条关于“cat”的内容.
        headerView.findViewById<TextView>(R.id.tv_tag).text = "共有${count}条关于“$tag”的内容"
    }

    override fun onClick(v: View?) {
        // super handles the click first, then the id decides. Back finishes the screen. The search
        // button logs a tracking event with the typed text, then searches and records it.
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_search_btn -> {
                searchText = et.text.toString()
                TrackingData.instance.dataTrackingStorage(
                    applicationContext,
                    TrackingData.instance.searchQuery,
                    TrackingData.instance.homeSearch,
                    JSON.toJSONString(
                        TrackInputSearchBean(
                            searchText
                        )
                    )
                )
                search(searchText, true)

            }
        }
    }

    /**
     * Runs on the main thread because it rebuilds views; the bus subscription exists because
     * registerEventbus returns true. It appends a non-empty query that is not already stored and
     * rebuilds the tags. An empty or duplicate query changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchRecord(params: EventBusNotice.SearchRecord) {
        if (params.getContent().isNotEmpty()) {
            val records = SpUtils.getString(applicationContext, "SEARCH_RECORDS", "")
            if (!records!!.split(",").contains(params.getContent())) {
                SpUtils.putString(
                    applicationContext,
                    "SEARCH_RECORDS",
                    if (records.isEmpty()) {
                        params.getContent()
                    } else {
                        "$records,${params.getContent()}"
                    }
                )

                initSearchRecords()
            }
        }
    }

    /**
     * 滑动改变tab
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * Sets the unselected tab's title to normal weight at 14sp, for titles of any length.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab != null) {
            val str = tab.text.toString()
            val tabData = str.trim()
            val spanSize = if (tabData.length >= 4) {
                AbsoluteSizeSpan(14, true)
            } else {
                AbsoluteSizeSpan(14, true)
            }
            // Rebuilds from the trimmed plain text, so spans left by the previous style are
            // dropped.
            val builder = SpannableString(tabData)
            val boldSpan = StyleSpan(Typeface.NORMAL)
            builder.setSpan(boldSpan, 0, tabData.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.setSpan(spanSize, 0, tabData.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tab.text = builder
        }
    }

    /**
     * Sets the selected tab's title to bold at 15sp, so it stands 1sp larger than the unselected
     * titles.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            val str = tab.text.toString()
            val tabData = str.trim()
            val spanSize = if (tabData.length >= 4) {
                AbsoluteSizeSpan(15, true)
            } else {
                AbsoluteSizeSpan(15, true)
            }
            val builder = SpannableString(tabData)
            val boldSpan = StyleSpan(Typeface.BOLD)
            builder.setSpan(boldSpan, 0, tabData.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.setSpan(spanSize, 0, tabData.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tab.text = builder
        }
    }

}
