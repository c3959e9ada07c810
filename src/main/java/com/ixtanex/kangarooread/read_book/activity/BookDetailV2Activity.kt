/*
 * Shows one picture book's details: a collapsing header with cover, price, rating, tags and shelf
 * buttons above a sliding-up panel that holds two tabbed lists. onCreate wires the panel and app
 * bar listeners and loads the book; that response builds the fragment pagers first and then fills
 * the header, whose first layout pass sizes the panel. The mutable bookBean is shared by every
 * click handler and network callback; the shelf calls flip its inPreferList or inReadList flag and
 * redraw the button group. The QR code and baby age range are fetched lazily on resume and gate
 * sharing and tag navigation.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.home.offsetChangedListener.AppBarStateChangeListener
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.read_book.entity.StarBean
import com.ixtanex.kangarooread.read_book.fragment.BookDetailTalkListFragment
import com.ixtanex.kangarooread.read_book.fragment.CreatorListFragment
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import kotlinx.android.synthetic.main.activity_book_detail_v2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen driven by the int extra "id"; it also listens to its own header's layout once so the
 * bottom panel can be sized from the measured header height.
 */
class BookDetailV2Activity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Measured height of fl_header; zero means the one-time panel sizing in onGlobalLayout has not
     * run yet.
     */
    private var headerHeight = 0
    /**
     * Panel peek height given to sliding_layout, never below 60dp; equality with 60dp is used
     * elsewhere to detect that the floor was applied.
     */
    private var panelHeight = 0
    /**
     * Unclamped result of the panel height formula, which can be below 60dp or even negative when
     * the header fills most of the screen.
     */
    private var realPanelHeight = 0
    /**
     * Share image URL from the QR request; empty means not fetched yet, which both blocks sharing
     * and makes onResume request it again.
     */
    private var qrCode = ""
    /**
     * Baby age range as "min-max" text; the tag click handler parses the part after the dash, and
     * empty blocks that click and triggers another fetch on resume.
     */
    private var babyRange = ""
    /**
     * Pages for viewPager and, in the same order, for viewpager_cover (fragments2): the creator
     * list first when the book has creator posts, then the talk list.
     */
    private val fragments = ArrayList<Fragment>()
    private val fragments2 = ArrayList<Fragment>()
    /**
     * Defaults to 0 when the starting intent carries no "id" extra; every request on this screen
     * sends this value.
     */
    private val bookId: Int by lazy {
        intent.getIntExtra("id", 0)
    }
    /**
     * Null until the first book info response; the header, tab and shelf code dereference it with
     * !! and so expect that response to have arrived.
     */
    private var bookBean: ReadBookBean? = null
    private val scoreAdapter by lazy {
        ScoreAdapter()
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Panel and app bar listeners are attached before the book request, so they already exist when
     * data arrives and the header lays out.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_detail_v2)
        BarUtils.addMarginTopEqualStatusBarHeight(main_toolbar)
        // A zero fade color leaves the content behind the expanded panel undimmed.
        sliding_layout.setCoveredFadeColor(0)
        sliding_layout.addPanelSlideListener(PanelSlideListener())
        setAppBarLayoutScrollListener()
        getBookInfo()
    }

    /**
     * Coming back from another screen, such as the score page opened from the stars, reloads the
     * book so the rating row shows the latest score.
     */
    override fun onRestart() {
        super.onRestart()
        getBookInfoRestart()
    }

    /**
     * Each lookup repeats on every resume until it succeeds once; a not-logged-in user gets no QR
     * code, so sharing stays blocked.
     */
    override fun onResume() {
        super.onResume()
        if (qrCode.isEmpty()) {
            getQrCode()
        }
        if (babyRange.isEmpty()) {
            getBabyInfo()
        }
    }

    /**
     * Keeps the drag strip ll_test and the toolbar title in step with how far the app bar has
     * collapsed; i is the offset, 0 when fully open and negative as it scrolls up.
     */
    private fun setAppBarLayoutScrollListener() {
        appbar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                state?.let { Logs.loge("STATE", state.name) }
            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                super.onOffsetChanged(appBarLayout, i)
                // With the 60dp floor in effect the strip hides once the bar has scrolled past the
                // missing height; e.g. 60dp = 180px and realPanelHeight = 100 hide it at i <= -80.
                // Otherwise any upward scroll hides it and only a full reopen shows it.
                if (panelHeight == ConvertUtils.dp2px(60f)) {
                    if (i <= -(ConvertUtils.dp2px(60f) - realPanelHeight)) {
                        if (ll_test.isShown) {
                            ll_test.visibility = View.GONE
                        }
                    } else {
                        if (!ll_test.isShown) {
                            ll_test.visibility = View.VISIBLE
                        }
                    }
                } else {
                    if (i < 0) {
                        if (ll_test.isShown) {
                            ll_test.visibility = View.GONE
                        }
                    } else if (i == 0) {
                        if (!ll_test.isShown) {
                            ll_test.visibility = View.VISIBLE
                        }
                    }
                }
                // The book title appears only while the header is partly collapsed and is cleared
                // at offset 0; it waits for bookBean, so scrolling before the data arrives leaves
                // the title empty.
                if (i == 0) {
                    if (main_toolbar.titleText.isNotEmpty()) {
                        main_toolbar.setTitleText("")
                    }
                } else {
                    if (main_toolbar.titleText.isEmpty()) {
                        if (bookBean != null) {
                            main_toolbar.setTitleText(bookBean!!.saleTitle)
                        }
                    }
                }
            }
        })
    }

    /**
     * Sets both the in-panel tab badge and its twin on the cover tab row; 0 hides them, 150 shows
     * "99+", and 42 shows "42".
     */
    fun setCreatorTabCount(count: Int) {
        tv_tab_creator_count.visibility = if (count == 0) View.GONE else View.VISIBLE
        tv_tab_creator_count.text = if (count > 99) {
            "99+"
        } else count.toString()
        tv_tab_creator_cover_count.visibility = if (count == 0) View.GONE else View.VISIBLE
        tv_tab_creator_cover_count.text = if (count > 99) {
            "99+"
        } else count.toString()
    }

    /**
     * Same badge rule as setCreatorTabCount, applied to the talk tab and its cover twin.
     */
    fun setTalkTabCount(count: Int) {
        tv_tab_talk_count.visibility = if (count == 0) View.GONE else View.VISIBLE
        tv_tab_talk_count.text = if (count > 99) {
            "99+"
        } else count.toString()
        tv_tab_talk_cover_count.visibility = if (count == 0) View.GONE else View.VISIBLE
        tv_tab_talk_cover_count.text = if (count > 99) {
            "99+"
        } else count.toString()
    }

    /**
     * Always builds five entries, indexes 0 to 4, each carrying the same score, so ScoreAdapter
     * can choose every star's image from the score and its own index.
     */
    private fun createStarList(score: Float): List<StarBean> {
        val temp = arrayListOf<StarBean>()
        (0..4).forEach {
            temp.add(StarBean(score, it))
        }
        return temp
    }

    /**
     * Fills every header view from the loaded book and attaches all header click handlers; the
     * caller runs initViewPager first, so the tab and pager views used here already have adapters.
     */
    private fun setHeaderView(item: ReadBookBean) {
        if (item.allowScore) {
            rl_score.visibility = View.VISIBLE
            // Returning false lets the star list keep handling the touch itself, while each finger
            // lift also counts as a click on rl_score, so tapping the stars opens the score
            // screen.
            rv_score.setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_UP) {
                    rl_score.performClick()
                }
                false
            }
            // The null and count checks keep repeat runs from replacing the layout manager or
            // stacking a second 6dp item gap.
            if (rv_score.layoutManager == null) {
                rv_score.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
            }
            if (rv_score.itemDecorationCount == 0) {
                rv_score.addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(6f)))
            }
            rv_score.adapter = scoreAdapter
            scoreAdapter.setNewData(createStarList(item.myBookScore))
            // A score of 0 leaves the label empty instead of printing a zero next to five gray
            // stars.
            tv_score.text = if (item.myBookScore == 0f) "" else AppUtil.subZeroAndDot(item.myBookScore.toString())
            rl_score.setOnClickListener {
                IntentHelper.showSingleBookScoreActivity(applicationContext, bookId)
            }
        } else {
            rl_score.visibility = View.GONE
        }
        // Without creator posts both creator tabs and their badges are hidden, matching
        // setFragments, which then builds only the talk page.
        rl_tab_creator.visibility = if (item.haveCreateWriterPost) View.VISIBLE else View.GONE
        tv_tab_creator_count.visibility = if (item.haveCreateWriterPost) View.VISIBLE else View.GONE
        rl_tab_creator_cover.visibility = if (item.haveCreateWriterPost) View.VISIBLE else View.GONE
        tv_tab_creator_cover_count.visibility = if (item.haveCreateWriterPost) View.VISIBLE else View.GONE
        my_book.setBookImage(item.coverPicture)
        my_book.setIconVisible(item.audioCount)
        tv_book_name.text = item.saleTitle
        tv_author_publisher.text = item.author + "/" + item.publisher
        // Market price is shown when positive and sale price otherwise; e.g. marketPrice 0 with
        // salePrice 39.9 shows 39.9, run through AppUtil.subZeroAndDot.
        tv_price.text = "市场价：¥${AppUtil.subZeroAndDot(if (item.marketPrice > 0) {
            item.marketPrice.toString()
        } else {
            item.salePrice.toString()
        })}"
        tv_read_count.text = item.readCount.toString() + "人看过"
        // The two add buttons show only while the book is in neither list; the "in wish list" and
        // "read" labels show independently, so both can be visible together. The shelf callbacks
        // below repeat these four rules after changing a flag.
        tv_add_to_perfer_list.visibility = if (!item.inPreferList && !item.inReadList) View.VISIBLE else View.GONE
        tv_add_to_read_list.visibility = if (!item.inPreferList && !item.inReadList) View.VISIBLE else View.GONE
        tv_has_add_to_prefer_list.visibility = if (item.inPreferList) View.VISIBLE else View.GONE
        tv_has_read.visibility = if (item.inReadList) View.VISIBLE else View.GONE
        // The card banner shows only when the book has a slogan, which becomes its text.
        rl_buy_card.visibility = if (item.slogan.isEmpty()) View.GONE else View.VISIBLE
        tv_invited_step.text = item.slogan
        // The description has a bold 16sp label followed by the first recommend reason in smaller
        // gray text, or nothing when the list is empty.
        SpanUtils.with(tv_des)
                .append("简介 ")
                .setFontSize(16, true)
                .setBold()
                .setForegroundColor(Color.parseColor("#444444"))
                .append(if (bookBean!!.recommendReasonArr.isEmpty()) "" else bookBean!!.recommendReasonArr[0])
                .setFontSize(14, true)
                .setForegroundColor(Color.parseColor("#999999"))
                .create()
        if (rv_tag.layoutManager == null) {
            rv_tag.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        }
        // The tag adapter is created only once, from the tags of the first book passed in; a later
        // call keeps the old list.
        if (rv_tag.adapter == null) {
            rv_tag.adapter = object : CommonAdapter<TagBean>(R.layout.item_book_tag, item.tagVos) {
                override fun convert(helper: BaseViewHolder?, tagBean: TagBean?) {
                    helper?.setText(R.id.tv_tag, tagBean?.name)
                }
            }
            (rv_tag.adapter as CommonAdapter<*>).setOnItemClickListener { baseAdapter, _, position ->
                if (babyRange.isNotEmpty()) {
                    val bean = baseAdapter.data[position] as TagBean
                    IntentHelper.showBookTopicTagActivity(applicationContext, bean.id, babyRange.split("-")[1].toInt() - 1)
                }
            }
        }
        // The post button asks for login first; when logged in the popup offers two post types,
        // handled by ChooseHomeworkListener.
        iv_send_post.setOnClickListener {
            if (BaseApplication.getInstance().isLogin()) {
                ChooseHomeworkTypePopup(applicationContext, ChooseHomeworkListener()).showPopupWindow()
            } else {
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
        rl_buy_card.setOnClickListener {
            IntentHelper.showChooseServiceActivity(applicationContext)
        }
        // The cover tab row and the in-panel tab row both switch the two pagers together, page 0
        // or page 1.
        rl_tab_creator_cover.setOnClickListener {
            viewPager.currentItem = 0
            viewpager_cover.currentItem = 0
        }
        rl_tab_posts_cover.setOnClickListener {
            viewPager.currentItem = 1
            viewpager_cover.currentItem = 1
        }
        rl_tab_creator.setOnClickListener {
            viewPager.currentItem = 0
            viewpager_cover.currentItem = 0
        }
        rl_tab_posts.setOnClickListener {
            viewPager.currentItem = 1
            viewpager_cover.currentItem = 1
        }
        // Adding to the wish list does not call the add request directly; it runs the check chain
        // getUserInfo, then checkBabyAge, then addPreferBookShelf.
        tv_add_to_perfer_list.setOnClickListener {
            getUserInfo()
        }
        tv_add_to_read_list.setOnClickListener {
            addReadBookShelf()
        }
        tv_has_read.setOnClickListener {
            removeReadBookShelf()
        }
        tv_has_add_to_prefer_list.setOnClickListener {
            removePreferBookShelf()
        }
        // Audio and analysis open only when the book has content of that kind, and each also
        // stores an "ok" result under "appPrepareLesson" in WebViewCallBackManager; with a count
        // of 0 a notice is shown.
        sl_audio_layout.setOnClickListener {
            if (item.audioCount > 0) {
                IntentHelper.showAudioDetailActivity(applicationContext, bookId, 0, 1)
                WebViewCallBackManager.getInstance().saveCallbackParams("appPrepareLesson", JSON.toJSONString(AppResultBean("ok")))
            } else {
                AppUtil.showShort("此绘本【音频】正在准备中…… 为了更高质量地伴读，敬请期待~")
            }
        }
        sl_analysis_layout.setOnClickListener {
            if (item.contextCount > 0) {
                IntentHelper.showBookAnalysisActivity(applicationContext, bookId)
                WebViewCallBackManager.getInstance().saveCallbackParams("appPrepareLesson", JSON.toJSONString(AppResultBean("ok")))
            } else {
                AppUtil.showShort("此绘本【解析】正在准备中…… 为了更高质量地伴读，敬请期待~")
            }
        }
        tv_des.setOnClickListener {
            IntentHelper.showBookDescriptionActivity(applicationContext, bookId)
        }
        // The global layout listener is added last, after all header content is set, so the height
        // measured in onGlobalLayout includes it.
        share()
        fl_header.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * The toolbar's more button opens the share popup only after both the book and the QR code
     * have loaded; earlier taps do nothing.
     */
    private fun share() {
        main_toolbar.findViewById<View>(R.id.tv_more).setOnClickListener {
            if (bookBean != null && qrCode.isNotEmpty()) {
                SharePopup(applicationContext, ShareListener()).showPopupWindow()
            }
        }
    }

    /**
     * Builds two parallel page lists with the same arguments, one per pager, since a fragment
     * instance can sit in only one pager; FLAG is true when the creator page is left out.
     */
    private fun setFragments() {
        val v2BookDetailTalkListFragment = BookDetailTalkListFragment()
        val bundle = Bundle()
        bundle.putInt("id", bookId)
        bundle.putBoolean("FLAG", !bookBean!!.haveCreateWriterPost)
        v2BookDetailTalkListFragment.arguments = bundle
        if (bookBean != null) {
            if (bookBean!!.haveCreateWriterPost) {
                val bookCreatorsFragment = CreatorListFragment()
                val bundle2 = Bundle()
                bundle2.putInt("id", bookId)
                bookCreatorsFragment.arguments = bundle2
                fragments.add(bookCreatorsFragment)
            }
        }
        fragments.add(v2BookDetailTalkListFragment)
        val v2BookDetailTalkListFragment2 = BookDetailTalkListFragment()
        val bundle2 = Bundle()
        bundle2.putInt("id", bookId)
        bundle2.putBoolean("FLAG", !bookBean!!.haveCreateWriterPost)
        v2BookDetailTalkListFragment2.arguments = bundle2
        if (bookBean != null) {
            if (bookBean!!.haveCreateWriterPost) {
                val bookCreatorsFragment2 = CreatorListFragment()
                val bundle3 = Bundle()
                bundle3.putInt("id", bookId)
                bookCreatorsFragment2.arguments = bundle3
                fragments2.add(bookCreatorsFragment2)
            }
        }
        fragments2.add(v2BookDetailTalkListFragment2)
    }

    /**
     * Hands the visible page's list to the sliding panel so that vertical drags scroll the list
     * instead of moving the panel; views that are not a RecyclerView are ignored.
     */
    fun setScrollableView(view: View) {
        if (view is RecyclerView) {
            sliding_layout.setScrollableView(view)
        }
    }

    /**
     * Two pagers show the same pages, one inside the panel and one as its cover; each page
     * listener moves the other pager to the same position and re-marks the tabs, keeping them in
     * step.
     */
    private fun initViewPager() {
        setFragments()
        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                viewpager_cover.currentItem = position
                // The list view is always taken from fragments2, the cover pager's pages,
                // whichever pager fired; the !! expects that page's view to exist.
                setScrollableView(fragments2[position].view?.findViewById<View>(R.id.recyclerView)!!)
                setTabs(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
        // A limit of 2 keeps both pages of a list of at most two alive, so switching back does not
        // rebuild a page and its view.
        viewPager.offscreenPageLimit = 2

        viewpager_cover.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments2)
        viewpager_cover.offscreenPageLimit = 2
        viewpager_cover.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                viewPager.currentItem = position
                setScrollableView(fragments2[position].view?.findViewById<View>(R.id.recyclerView)!!)
                setTabs(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
        // Marks the starting tab before any swipe; no page change fires for the first page.
        setTabs(0)
    }

    /**
     * Position 0 is the creator tab only when the book has creator posts; otherwise the list holds
     * only the talk page, so position 0 marks the posts tabs instead.
     */
    private fun setTabs(position: Int) {
        if (position == 0) {
            if (bookBean != null) {
                if (bookBean!!.haveCreateWriterPost) {
                    rl_tab_creator.isSelected = true
                    rl_tab_creator_cover.isSelected = true
                    rl_tab_posts.isSelected = false
                    rl_tab_posts_cover.isSelected = false
                } else {
                    rl_tab_posts.isSelected = true
                    rl_tab_posts_cover.isSelected = true
                }
            }
        } else {
            rl_tab_creator.isSelected = false
            rl_tab_creator_cover.isSelected = false
            rl_tab_posts.isSelected = true
            rl_tab_posts_cover.isSelected = true
        }
    }

    /**
     * Initial load: on success it stores the book, builds the pagers and then the header; failures
     * show the server message, and a null response leaves the screen unfilled.
     */
    private fun getBookInfo() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.BOOK_INFO, object : RequestHelper.OnDataBack<ReadBookBean> {
            override fun onData(pData: ReadBookBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    bookBean = pData
                    initViewPager()
                    setHeaderView(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    Toast.makeText(applicationContext, resultStatus.message, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Reload on restart: it replaces bookBean but redraws only the rating row, so the other header
     * views keep the first load's values while later shelf toggles act on the new flags.
     */
    private fun getBookInfoRestart() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.BOOK_INFO, object : RequestHelper.OnDataBack<ReadBookBean> {
            override fun onData(pData: ReadBookBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    bookBean = pData
                    if (pData.allowScore) {
                        rl_score.visibility = View.VISIBLE
                        rv_score.setOnTouchListener { v, event ->
                            if (event?.action == MotionEvent.ACTION_UP) {
                                rl_score.performClick()
                            }
                            false
                        }
                        if (rv_score.layoutManager == null) {
                            rv_score.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
                        }
                        if (rv_score.itemDecorationCount == 0) {
                            rv_score.addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(6f)))
                        }
                        rv_score.adapter = scoreAdapter
                        scoreAdapter.setNewData(createStarList(pData.myBookScore))
                        tv_score.text = if (pData.myBookScore == 0f) "" else AppUtil.subZeroAndDot(pData.myBookScore.toString())
                        rl_score.setOnClickListener {
                            IntentHelper.showSingleBookScoreActivity(applicationContext, bookId)
                        }
                    } else {
                        rl_score.visibility = View.GONE
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    Toast.makeText(applicationContext, resultStatus.message, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Public so other code can add the book directly; success announces the change through
     * SyncBookLikes with true, then sets the flag and redraws the four shelf buttons.
     */
    fun addPreferBookShelf() {
        showProgressDialog()
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.ADD_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", bookId, true))
                bookBean!!.inPreferList = true
                tv_add_to_perfer_list.visibility  = if (!bookBean!!.inPreferList && !bookBean!!.inReadList) View.VISIBLE else View.GONE
                tv_add_to_read_list.visibility  = if (!bookBean!!.inPreferList && !bookBean!!.inReadList) View.VISIBLE else View.GONE
                tv_has_add_to_prefer_list.visibility  = if (bookBean!!.inPreferList) View.VISIBLE else View.GONE
                tv_has_read.visibility  = if (bookBean!!.inReadList) View.VISIBLE else View.GONE
                // In the test-A group a dialog offers to open the wish list and posts a sticky
                // ScrollToBookIndex event, so the next screen can still read it after it starts;
                // other users get a short notice.
                if (BaseApplication.getInstance().isTestA()) {
                    val content = DialogContent()
                    content.title = "已成功加入心愿单"
                    content.showCancelBtn = true
                    content.cancel = "好的"
                    content.ok = "查看心愿单"
                    CommonDialogFragment.newInstance(content)
                            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    IntentHelper.showBookLike(this@BookDetailV2Activity)
                                    EventBus.getDefault().postSticky(EventBusNotice.ScrollToBookIndex())
                                }

                                override fun onClickCancel() {
                                }
                            })
                            .show(supportFragmentManager, "CommonDialogFragment")
                } else {
                    AppUtil.showShort("已加入心愿单，可在亲子书屋中查看")
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    Toast.makeText(applicationContext, resultStatus.message, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * First step of the add chain: a user who has not followed the public account (followPublic
     * not 1) gets a dialog with a single button leading there, and the book is not added; a null
     * user ends the chain without any message.
     */
    private fun getUserInfo() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_INFO, object : RequestHelper.OnDataBack<UserBean> {

            override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    if (pData.accountVo.followPublic != 1) {
                        val content = DialogContent()
                        content.title = "为了方便接收订阅及福利提醒，请先关注公众号哦~"
                        content.showCancelBtn = false
                        content.ok = "去关注"
                        CommonDialogFragment.newInstance(content)
                                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                    override fun onClickOk() {
                                        IntentHelper.showFollowPublic(this@BookDetailV2Activity)
                                    }

                                    override fun onClickCancel() {
                                    }
                                })
                                .show(supportFragmentManager, "CommonDialogFragment")
                    } else {
                        checkBabyAge(bookId)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Asks the server whether book i fits the baby's age; true adds at once, while false or null
     * asks the user to confirm before adding.
     */
    private fun checkBabyAge(i:Int){
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = i
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.CHECK_BOOK_IN_BABY_AGES, object : RequestHelper.OnDataBack<Boolean> {

            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null && pData) {
                    addPreferBookShelf()
                } else {
                    val content = DialogContent()
                    content.title = "此绘本与宝宝年龄不符，\n确定加入心愿单？"
                    content.showCancelBtn = true
                    content.ok = "确定"
                    content.cancel = "放弃"
                    CommonDialogFragment.newInstance(content)
                            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {

                                    addPreferBookShelf()

                                }

                                override fun onClickCancel() {
                                }
                            })
                            .show(supportFragmentManager, "CommonDialogFragment")

                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Mirror of addPreferBookShelf: posts SyncBookLikes with false, clears the flag and redraws
     * the same four buttons.
     */
    private fun removePreferBookShelf() {
        showProgressDialog()
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.REMOVE_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", bookId, false))
                bookBean!!.inPreferList = false
                tv_add_to_perfer_list.visibility  = if (!bookBean!!.inPreferList && !bookBean!!.inReadList) View.VISIBLE else View.GONE
                tv_add_to_read_list.visibility  = if (!bookBean!!.inPreferList && !bookBean!!.inReadList) View.VISIBLE else View.GONE
                tv_has_add_to_prefer_list.visibility  = if (bookBean!!.inPreferList) View.VISIBLE else View.GONE
                tv_has_read.visibility  = if (bookBean!!.inReadList) View.VISIBLE else View.GONE
                AppUtil.showShort("已取消心愿推荐")
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * The book id goes in the string array argument instead of the params map, unlike the
     * wish-list calls; success sets inReadList and redraws the buttons.
     */
    private fun addReadBookShelf() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(bookId.toString()), Urls.ADD_READ_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                bookBean!!.inReadList = true
                tv_add_to_perfer_list.visibility  = if (!bookBean!!.inPreferList && !bookBean!!.inReadList) View.VISIBLE else View.GONE
                tv_add_to_read_list.visibility  = if (!bookBean!!.inPreferList && !bookBean!!.inReadList) View.VISIBLE else View.GONE
                tv_has_add_to_prefer_list.visibility  = if (bookBean!!.inPreferList) View.VISIBLE else View.GONE
                tv_has_read.visibility  = if (bookBean!!.inReadList) View.VISIBLE else View.GONE
                AppUtil.showShort("已标记读过，书袋中不会推荐阅读")
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    Toast.makeText(applicationContext, resultStatus.message, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Reverse of addReadBookShelf with the same id passing, clearing inReadList.
     */
    private fun removeReadBookShelf() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(bookId.toString()), Urls.REMOVE_READ_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                bookBean!!.inReadList = false
                tv_add_to_perfer_list.visibility  = if (!bookBean!!.inPreferList && !bookBean!!.inReadList) View.VISIBLE else View.GONE
                tv_add_to_read_list.visibility  = if (!bookBean!!.inPreferList && !bookBean!!.inReadList) View.VISIBLE else View.GONE
                tv_has_add_to_prefer_list.visibility  = if (bookBean!!.inPreferList) View.VISIBLE else View.GONE
                tv_has_read.visibility  = if (bookBean!!.inReadList) View.VISIBLE else View.GONE
                AppUtil.showShort("已取消已读标记")
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    Toast.makeText(applicationContext, resultStatus.message, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * A successful call with no body falls back to "0-2", which still parses for the tag click; a
     * failure leaves babyRange empty so the next resume tries again.
     */
    private fun getBabyInfo() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_BABY_INFO, object : RequestHelper.OnDataBack<BabyInfoBean> {
            override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    babyRange = pData.babyRange
                } else babyRange = "0-2"
            }
            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * The scene packs a fixed prefix, the book id, the user id and a fixed suffix, separated by
     * semicolons, for the page path given here.
     */
    private fun getQrCode() {
        if (!BaseApplication.getInstance().isLogin()) {
            return
        }
        val params: MutableMap<String, Any> = ArrayMap()
        params["path"] = "subPkg/main/pages/book-detail/index"
        params["scene"] = "a;$bookId;${BaseApplication.getInstance().user.id};qrcode"
        params["type"] = 6
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
            override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    qrCode = pData.cdnUrl
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    Toast.makeText(applicationContext, resultStatus.message, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Runs after each layout of fl_header until a non-zero height is seen; the result is computed
     * once and the listener removes itself.
     */
    override fun onGlobalLayout() {
        Logs.loge("debug", "appScreenHeight:" + ScreenUtils.getAppScreenHeight())
        Logs.loge("debug", "screenHeight:" + ScreenUtils.getScreenHeight())
        Logs.loge("debug", "height:" + fl_header.height)
        Logs.loge("debug", "NavBarHeight:" + BarUtils.getNavBarHeight())
        Logs.loge("debug", "isSupportNavBar:" + BarUtils.isSupportNavBar() + ",isNavBarVisible:" + BarUtils.isNavBarVisible(this))
        Logs.loge("debug", "offset:" + (ScreenUtils.getAppScreenHeight() + BarUtils.getNavBarHeight() - ScreenUtils.getScreenHeight()))
        // Panel height is the app screen height minus header, 44dp toolbar, status bar and
        // getOffset, plus the nav bar when it exists but is hidden. E.g. 2000 - 900 - 132 - 72 - 0
        // = 896px; with a 1850px header it is -54, kept in realPanelHeight and raised to 180px,
        // 60dp at density 3.
        if (headerHeight == 0) {
            headerHeight = fl_header.height
            // The panel takes the screen space left below the header and toolbar, at least 60dp
            panelHeight = (ScreenUtils.getAppScreenHeight() - headerHeight - ConvertUtils.dp2px(44f) - BarUtils.getStatusBarHeight() - getOffset() + if (BarUtils.isSupportNavBar() && !BarUtils.isNavBarVisible(this)) {
                BarUtils.getNavBarHeight()
            } else 0)
            realPanelHeight = panelHeight
            if (panelHeight < ConvertUtils.dp2px(60f)) {
                panelHeight = ConvertUtils.dp2px(60f)
            }
            sliding_layout.panelHeight = panelHeight
            Logs.loge("debug", "panelHeight:" + panelHeight)
            fl_header.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * Nonzero only when the app area differs from the full screen; e.g. screen 2400, app 2200 and
     * nav bar 126 give -74, which raises the panel height by 74px.
     */
    private fun getOffset():Int {
        return if (ScreenUtils.getAppScreenHeight() != ScreenUtils.getScreenHeight()) {
            ScreenUtils.getAppScreenHeight() + BarUtils.getNavBarHeight() - ScreenUtils.getScreenHeight()
        } else 0
    }

    /**
     * Star images: a score of exactly 0.5 gives a half star at index 0 and gray elsewhere; any
     * other positive score colors index k yellow when score >= k + 1, so 3 gives three yellow and
     * two gray, and 2.5 only two yellow; a score of 0 or less is all gray.
     */
    private inner class ScoreAdapter : CommonAdapter<StarBean>(R.layout.item_star, null) {
        override fun convert(baseViewHolder: BaseViewHolder?, item: StarBean?) {
            if (item != null) {
                if (item.score > 0) {
                    if (item.score != 0.5f) {
                        baseViewHolder!!.setImageResource(R.id.iv_star, if (item.score >= item.index + 1) R.drawable.ic_score_star_yellow else R.drawable.ic_score_star_gray)
                    } else {
                        if (item.index == 0) {
                            baseViewHolder!!.setImageResource(R.id.iv_star, R.drawable.ic_score_star_yellow_half)
                        } else {
                            baseViewHolder!!.setImageResource(R.id.iv_star, R.drawable.ic_score_star_gray)
                        }
                    }
                } else {
                    baseViewHolder!!.setImageResource(R.id.iv_star, R.drawable.ic_score_star_gray)
                }
            }
        }
    }

    /**
     * bottomSheet顶部滑动监听
     */
    private inner class PanelSlideListener : SlidingUpPanelLayout.PanelSlideListener {

        /**
         * Every settled state uses ll_test as the drag handle with its rounded white background;
         * only dragging can switch the handle.
         */
        override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
            when (newState) {
                SlidingUpPanelLayout.PanelState.EXPANDED -> {
                    sliding_layout.setDragView(ll_test)
                    ll_test.setBackgroundResource(R.drawable.shape_ffffff_with_top_stroke_r10)
                }
                SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                    sliding_layout.setDragView(ll_test)
                    ll_test.setBackgroundResource(R.drawable.shape_ffffff_with_top_stroke_r10)
                }
                SlidingUpPanelLayout.PanelState.HIDDEN -> {
                    sliding_layout.setDragView(ll_test)
                    ll_test.setBackgroundResource(R.drawable.shape_ffffff_with_top_stroke_r10)
                }
                SlidingUpPanelLayout.PanelState.ANCHORED -> {
                    sliding_layout.setDragView(ll_test)
                    ll_test.setBackgroundResource(R.drawable.shape_ffffff_with_top_stroke_r10)
                }
                // When the natural panel height was under the 60dp floor, the strip is hidden as
                // soon as a drag starts from collapsed. With the floor in effect the whole app bar
                // becomes the drag handle and the strip gets a flat background, which the next
                // settled state restores.
                SlidingUpPanelLayout.PanelState.DRAGGING -> {
                    if (realPanelHeight < ConvertUtils.dp2px(60f)) {
                        if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            if (ll_test.isShown) {
                                ll_test.visibility = View.GONE
                            }
                        }
                    }
                    if (panelHeight == ConvertUtils.dp2px(60f)) {
                        sliding_layout.setDragView(appbar_layout)
                        ll_test.setBackgroundResource(R.drawable.shape_f5f6fa)
                    } else {
                        sliding_layout.setDragView(ll_test)
                        ll_test.setBackgroundResource(R.drawable.shape_ffffff_with_top_stroke_r10)
                    }
                }
            }
        }

        override fun onPanelSlide(panel: View?, slideOffset: Float) {
        }
    }

    /**
     * Any RefreshSettingActivity event received while this screen is registered opens the
     * follow-public-account screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSettingActivity(params: EventBusNotice.RefreshSettingActivity) {
        IntentHelper.showFollowPublic(this)
    }

    /**
     * Positions 0 and 1 open the post editor with that type; any other position does nothing, and
     * login is checked again in case the user logged out while the popup was open.
     */
    inner class ChooseHomeworkListener : OnItemClickListener {
        override fun OnItemClick(position: Int) {
            if (BaseApplication.getInstance().isLogin()) {
                when (position) {
                    0 -> IntentHelper.showAddPostActivity(this@BookDetailV2Activity, bookId, 0)
                    1 -> IntentHelper.showAddPostActivity(this@BookDetailV2Activity, bookId, 1)
                }
            } else {
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
    }

    // Nothing opens this older book screen (IntentHelper opens BookDetailV3Activity), and the
    // share intents it looked up are gone, so a share choice does nothing here.
    inner class ShareListener : OnItemClickListener {
        override fun OnItemClick(position: Int) {
        }
    }

    /**
     * Returning true tells the base class to draw this screen under the status bar, which is why
     * onCreate pushes the toolbar down by the status bar height.
     */
    override fun isImmerse(): Boolean {
        return true
    }
}
