/*
 * Shows the detail screen for one picture book, identified by the "id" intent extra. Loading runs
 * as a chain of requests: getBookAudiosAuth sets the listening-permission state, then
 * getBookAudios fills the audio and video lists, then getBookInfo stores bookBean and calls
 * initView. initView needs those lists filled before it runs. Posts, creator posts, "guess you
 * like", thumbnails, QR code and baby age range load through separate requests that fill their own
 * sections. bookBean and bookAudioAuth are shared by the click handlers and by onCheck, which
 * gates audio and analysis features. Two EventBus handlers keep the post list in step with changes
 * made on other screens.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.BookAudioPlayer
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.device.activity.RecordBookActivity
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.get_campain.entity.SubClassAudioBean
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.BookAuthBean
import com.ixtanex.kangarooread.read_book.entity.ContextBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.tab_find.entity.GuessLikeBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemDecoration
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemV2Decoration
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV3Decoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.BookContentPopup
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.activity_book_detail_v3.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//绘本详情页面
class BookDetailV3Activity : CommonActivity(), BookAudioPlayer.OnCheckAudioListener {
    /*
    0 - 已订阅
    1 - 未订阅次数够
    2 - 未订阅次数用完
     */
    private var bookAudioAuth = 0
    /**
     * Stored only when the state becomes 1 (not subscribed, free listens left). It is overwritten
     * on each auth check and is not read anywhere in this class.
     */
    private var bookAudioLeftCount = 0
    /**
     * Holds the baby age range in "min-max" form from getBabyInfo. It is set to "0-2" when the
     * server answers with null. It stays empty after a failed request, so onResume asks again.
     */
    private var babyRange = ""
    /**
     * Holds the CDN URL of this book's share QR code. The share button does nothing while this is
     * empty, and onResume keeps requesting it until it is filled.
     */
    var qrCode = ""
    /**
     * Read lazily from the launching intent. A missing extra gives 0, and that 0 is then sent to
     * every request.
     */
    val bookId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Stays null until getBookInfo succeeds. The share, collect, record and article handlers check
     * it, but the shelf callbacks use !! and assume it is already loaded.
     */
    var bookBean: ReadBookBean? = null
    /**
     * Holds the type 1 items from getBookAudios. audioList holds audio and videoList holds type 2
     * video. Each list is only replaced when the response contains that type, so a response
     * without it leaves the old entries in place.
     */
    private val audioList = mutableListOf<SubClassAudioBean>()
    private val videoList = mutableListOf<SubClassAudioBean>()
    /**
     * Each adapter is built on first access by its provider object. Later calls such as initView
     * reuse the same instance.
     */
    private val scoreAdapter by lazy(BookDetailV3ActivityScoreAdapterProvider)
    private val allScoreAdapter by lazy(BookDetailV3ActivityAllScoreAdapterProvider)
    private val postAdapter by lazy(BookDetailV3ActivityPostAdapterProvider)
    private val tutorAdapter by lazy(BookDetailV3ActivityTutorAdapterProvider)
    private val guessLikeAdapter by lazy(BookDetailV3ActivityGuessLikeAdapterProvider)
    private val pageAdapter by lazy(BookDetailV3ActivityPageAdapterProvider)

    override fun getLayoutId(): Int {
        return R.layout.activity_book_detail_v3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setOnClick()
        // Starts the auth → audios → book info chain with onRestart = false. Every other request
        // here runs independently, so the sections can fill in any order.
        getBookAudiosAuth(false)
        getPostByBook()
        searchCreateWritePostByBook()
        getGuessULikeList()
        share()
        collect()
        initBookPages()
        getBookThumbnail()
    }

    /**
     * On returning from another screen, this reloads the parts that the other screens may have
     * changed: the auth state and book info (through the chain with onRestart = true), the posts,
     * creator posts and recommendations. Thumbnails, share and collect listeners and the page list
     * are set up only once, in onCreate.
     */
    override fun onRestart() {
        super.onRestart()
        getBookAudiosAuth(true)
        getPostByBook()
        searchCreateWritePostByBook()
        getGuessULikeList()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume until one request succeeds. The value is needed before the share
        // popup can open.
        if (qrCode.isEmpty()) {
            getQrCode()
        }
        if (babyRange.isEmpty()) {
            getBabyInfo()
        }
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    /**
     * A colour value of 0 is fully transparent ARGB, so the cover area shows through the action
     * bar.
     */
    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Flips the liked state of the matching post rather than copying a value from the event. For
     * example, unliked with 5 likes becomes liked with 6, and liked with 0 likes becomes unliked
     * and stays at 0, never going negative.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // A post matches only when both id and type are equal, because ids may repeat across post
        // types.
        postAdapter.data.forEachIndexed { index, postBean ->
            if (params.getId() == postBean.id && params.getType() == postBean.type) {
                val newLike = !postBean.myLiked
                val likeCount: Int = if (newLike) {
                    postBean.likeCount + 1
                } else {
                    if (postBean.likeCount > 0) {
                        postBean.likeCount - 1
                    } else {
                        0
                    }
                }

                postBean.myLiked = newLike
                postBean.likeCount = likeCount
                // The "like" payload asks the adapter for a partial rebind of this row instead of
                // a full redraw.
                postAdapter.notifyItemChanged(index, "like")
                // forEachIndexed is inline, so this return leaves onSyncLikes after the first
                // match.
                return
            }
        }
    }

    /**
     * Removes the first post whose id and type both match a post deleted on another screen. If
     * none matches, nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost) {
        postAdapter.data.forEachIndexed { index, postBean ->
            if (params.getId() == postBean.id && params.getType() == postBean.type) {
                postAdapter.remove(index)
                // Leaves the whole function right after removing, so the loop never continues over
                // the list it just shortened.
                return
            }
        }
    }

    /**
     * Decides whether an audio or analysis action may go ahead, based on bookAudioAuth. State 0
     * passes silently. State 1 passes with a toast. Any other value shows a dialog offering
     * subscription and returns false. audio_player calls it through OnCheckAudioListener, and the
     * content and article buttons call it before acting.
     */
    override fun onCheck(): Boolean {
        return when(bookAudioAuth) {
            0 -> true
            1 -> {
                AppUtil.showShort("未订阅用户最多只能查看3本绘本解析/音频，喜欢的话可以订阅哦。")
                true
            }
            else -> {
                val content = DialogContent()
                content.title = "免费次数已用完"
                content.content = "你的免费收听音频机会已用完，订阅后可以查看更多哦。"
                content.showCancelBtn = true
                content.cancel = "取消"
                content.ok = "去订阅"
                CommonDialogFragment.newInstance(content)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener{
                        override fun onClickOk() {
                            IntentHelper.showChooseServiceActivity(applicationContext)
                        }

                        override fun onClickCancel() {
                        }
                    }).show(supportFragmentManager, "CommonDialogFragment")
                false
            }
        }
    }

    /**
     * Runs in onCreate before any data has loaded. The collect icon starts black and is corrected
     * once initView knows haveCollected.
     */
    private fun init() {
        val result = JSON.toJSONString(AppResultBean("ok"))
        // Saves a JSON string of AppResultBean("ok") in the WebViewCallBackManager singleton under
        // "appPrepareLesson". The article button saves the same value again after opening the
        // analysis page.
        WebViewCallBackManager.getInstance().saveCallbackParams("appPrepareLesson", result)
        setRightImage(R.mipmap.ic_get_detail_share)
        setSubRightImage(R.mipmap.ic_collect_black)
        // Registers this activity as the listener, so audio_player asks onCheck before playing.
        audio_player.setOnCheckAudioListener(this)
    }

    /**
     * Fills the header, audio/video block, award, publisher, shelf buttons, tags and both score
     * rows from one book response. It may run more than once (after onRestart), so the
     * RecyclerView setup below guards against adding layout managers and decorations twice. The
     * onRestart flag is accepted but not read here.
     */
    private fun initView(pData: ReadBookBean, onRestart: Boolean) {
        // This block shows only for a logged-in user whose user object has isNewService set.
        // Otherwise it is GONE, whatever haveGddAudio says.
        gdd_layout.visibility = if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.isNewService) View.VISIBLE else View.GONE
        iv_gdd_status.setImageResource(if (pData.haveGddAudio) R.mipmap.ic_have_gdd_audio else R.mipmap.ic_have_no_gdd_audio)
        tv_gdd_content.text = if (pData.haveGddAudio) "《${pData.saleTitle}》已配备专业朗读" else "《${pData.saleTitle}》专业朗读录制中"
        fl_video_des.visibility = if (pData.videoUrl.isNotEmpty()) View.VISIBLE else View.GONE
        if (pData.videoUrl.isNotEmpty()) {
            sd_video_des.setImageURI(pData.videoCoverPicture)
            sd_video_des.setOnClickListener(this)
        }

        // The whole section hides only when both lists are empty. The player and the video cover
        // are then shown or hidden one by one, so a book with only video shows just the cover.
        audio_layout.visibility = if (audioList.isEmpty() && videoList.isEmpty()) View.GONE else View.VISIBLE
        audio_player.visibility = if (audioList.isEmpty()) View.GONE else View.VISIBLE
        fl_video_discover.visibility = if (videoList.isEmpty()) View.GONE else View.VISIBLE
        if (audioList.isNotEmpty()) {
            audio_player.initAudio(audioList, bookId, pData.saleTitle, pData.coverPicture)
            // The content button is shown only when the first audio item has subtitles, which
            // matches the item BookContentPopup is given.
            audio_player.setContentBtnVisible(audioList[0].audioSubtitle.isNotEmpty())
        }
        if (videoList.isNotEmpty()) {
            sd_video_discover.setImageURI(videoList[0].videoCoverPicture)
            sd_video_discover.setOnClickListener(this)
        }

        // An empty prize name hides the award badge, but its text is still set to that empty name.
        fl_award.visibility = if (pData.bookPrize.name.isNotEmpty()) View.VISIBLE else View.GONE
        tv_award_new.text = pData.bookPrize.name
        setSubRightImage(if (pData.haveCollected) R.mipmap.ic_collect_yellow else R.mipmap.ic_collect_black)
        sd_book_img.setImageURI(pData.coverPicture)
        tv_read_count.text = "${pData.readCount}读过"
        tv_read_count.visibility = if (pData.readCount > 0) View.VISIBLE else View.GONE
        tv_book_title.text = pData.saleTitle
        tv_book_info.text = pData.author + if (pData.translator.isNotEmpty()) " / ${pData.translator} 译" else ""
        book_des.text = if (pData.recommendReasonArr.isNotEmpty()) pData.recommendReasonArr[0] else ""
        tv_baby_age.text = pData.bookAgeRange.name
        // Brand wins over publisher. For example, brand "" and publisher "P" shows "P" under the
        // publisher title, while any non-empty brand shows the brand under the brand title.
        tv_award.text = if (pData.brand.isNotEmpty()) pData.brand else pData.publisher
        // INVISIBLE rather than GONE keeps the row's space when both values are empty, so the
        // layout does not shift.
        tv_award.visibility = if (pData.publisher.isEmpty() && pData.brand.isEmpty()) View.INVISIBLE else View.VISIBLE
        tv_award_title.visibility = if (pData.publisher.isEmpty() && pData.brand.isEmpty()) View.INVISIBLE else View.VISIBLE
        tv_award_title.text = if (pData.brand.isNotEmpty()) "出版品牌" else "出版社"
        // An empty slogan hides the subscription card, and its click handler is then out of reach.
        rl_buy_card.visibility = if (pData.slogan.isEmpty()) View.GONE else View.VISIBLE
        tv_invited_step.text = pData.slogan
        initPreferStatus(pData)
        initReadStatus(pData)

        initTags(pData)
        initAllBookScore(pData)
        initMyBookScore(pData)
    }

    /**
     * The prefer and read buttons are two mutually hiding pairs, and each pair depends on both
     * flags. With neither flag, both plain buttons show. With inPreferList, only the selected
     * prefer button shows. With inReadList, only the selected read button shows. Every change to
     * either flag must call both init functions.
     */
    private fun initPreferStatus(pData: ReadBookBean) {
        btn_add_prefer.visibility = if (pData.inPreferList || pData.inReadList) View.GONE else View.VISIBLE
        btn_add_prefer_selected.visibility = if (pData.inPreferList) View.VISIBLE else View.GONE
    }

    private fun initReadStatus(pData: ReadBookBean) {
        btn_have_read.visibility = if (pData.inPreferList || pData.inReadList) View.GONE else View.VISIBLE
        btn_have_read_selected.visibility = if ( pData.inReadList ) View.VISIBLE else View.GONE
    }

    private fun initAllBookScore(pData: ReadBookBean) {
        tv_score.text = AppUtil.subZeroAndDot(pData.score.toString())
        // Taps on the star list would otherwise be taken by the RecyclerView. On ACTION_UP, this
        // forwards a click to ll_star_layout, whose onClick opens the score list.
        rv_star.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                ll_star_layout.performClick()
            }
            // Returning false leaves the event unconsumed, so the RecyclerView still handles its
            // own touch processing.
            false
        }
        // Because initView can run again, these checks stop a second layout manager being set and
        // stop decorations stacking, which would widen the gaps each time.
        if (rv_star.layoutManager == null)
            rv_star.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        if (rv_star.itemDecorationCount == 0)
            rv_star.addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(5f)))
        rv_star.adapter = allScoreAdapter
        allScoreAdapter.setNewData(allScoreAdapter.createStarList(pData.score))
    }

    private fun initMyBookScore(pData: ReadBookBean) {
        // The user's own score row exists only when the server allows scoring. Its touch and click
        // handling mirrors the overall score row and opens the single-score screen.
        if (pData.allowScore) {
            rl_score.visibility = View.VISIBLE
            rv_score.setOnTouchListener { _, event ->
                if (event?.action == MotionEvent.ACTION_UP) {
                    rl_score.performClick()
                }
                false
            }
            if (rv_score.layoutManager == null)
                rv_score.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
            if (rv_score.itemDecorationCount == 0)
                rv_score.addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(6f)))
            rv_score.adapter = scoreAdapter
            scoreAdapter.setNewData(scoreAdapter.createStarList(pData.myBookScore))
            // A score of exactly 0f means not rated yet, so the label is left blank instead of
            // showing "0".
            tv_my_score.text = if (pData.myBookScore == 0f) "" else AppUtil.subZeroAndDot(pData.myBookScore.toString())
        } else {
            rl_score.visibility = View.GONE
        }
    }

    /**
     * Binds pData.tagVos to the flow layout. Each tag is inflated as a TextView with attachToRoot
     * false, so the FlowLayout adds it itself. A null tag item gives a view with no text.
     */
    private fun initTags(pData: ReadBookBean) {
        flowlayout.adapter = object : TagAdapter<TagBean>(pData.tagVos) {
            override fun getView(parent: FlowLayout?, position: Int, t: TagBean?): View {
                val itemView = LayoutInflater.from(this@BookDetailV3Activity).inflate(R.layout.item_book_tags, flowlayout, false) as TextView
                t?.let {
                    itemView.text = t.name
                }
                return itemView
            }
        }
        flowlayout.setOnTagClickListener { _, position, _ ->
            val tagBean = pData.tagVos[position] as TagBean
            // babyRange must hold a "-" with an integer after it, such as "0-2" → 2 - 1 = 1; while
            // it is still empty (getBabyInfo has not answered yet), the "0-2" default is used.
            IntentHelper.showBookTopicTagActivity(applicationContext, tagBean.id, (babyRange.ifEmpty { "0-2" }.split("-")[1].toInt() - 1))
            // Returning true marks the tag click as handled.
            return@setOnTagClickListener true
        }
    }

    /**
     * Shows at most two posts, while the counter shows the server total capped as text. For
     * example, 98 shows "（98）", and both 99 and 120 show "（99+）" because the check is strictly
     * less than 99. An empty list hides the post section and shows the empty-list view.
     */
    private fun initPostList(pData: MutableList<PostBean>, totalCount: Int) {
        book_post_layout.visibility = if (pData.isNotEmpty()) View.VISIBLE else View.GONE
        ll_empty_list.visibility = if (pData.isEmpty()) View.VISIBLE else View.GONE
        rv_post.visibility = if (pData.isNotEmpty()) View.VISIBLE else View.GONE
        tv_accompany_count.visibility = if (pData.isEmpty()) View.GONE else View.VISIBLE
        tv_accompany_count.text = "（${if (totalCount < 99) totalCount else "99+"}）"
        rv_post.layoutManager = LinearLayoutManager(applicationContext)
        rv_post.adapter = postAdapter
        postAdapter.setNewData(pData.take(2))
    }

    /**
     * The "more" link follows the server's hasMore flag, not the list size, and at most two
     * creator posts are shown. The border decoration is added only when none exists, because this
     * runs again after onRestart.
     */
    private fun initTutorList(pData: MutableList<WriterPageBean>, hasMore: Boolean) {
        tv_show_more_creator_list.visibility = if (hasMore) View.VISIBLE else View.GONE
        tutor_layout.visibility = if (pData.isNotEmpty()) View.VISIBLE else View.GONE
        rv_creator_list.layoutManager = LinearLayoutManager(applicationContext)
        if (rv_creator_list.itemDecorationCount == 0) {
            rv_creator_list.addItemDecoration(LinearItemWithBorderV3Decoration(ConvertUtils.dp2px(24f), 0, 0))
        }
        rv_creator_list.adapter = tutorAdapter
        tutorAdapter.setNewData(pData.take(2))
    }

    private fun initGuessLikeList(pData: MutableList<ReadBookBean>) {
        // Four columns match the request size of 8 in getGuessULikeList, which gives two rows. The
        // decoration is added once for the same reason as the other lists.
        rv_like_list.layoutManager = GridLayoutManager(applicationContext, 4)
        if (rv_like_list.itemDecorationCount == 0) {
            rv_like_list.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), 4, false))
        }
        rv_like_list.adapter = guessLikeAdapter
        guessLikeAdapter.setNewData(pData)
    }

    /**
     * Called only from onCreate, so this decoration is added once without a guard.
     */
    private fun initBookPages() {
        rv_book_pages.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        rv_book_pages.addItemDecoration(HorizonLinearItemV2Decoration(ConvertUtils.dp2px(16f), ConvertUtils.dp2px(8f)))
        rv_book_pages.adapter = pageAdapter
        // Opens the full preview over every thumbnail URL, starting at the tapped one.
        pageAdapter.setOnItemClickListener { _, _, position ->//点击浏览大图
            IntentHelper.showImagePreviewActivity(applicationContext, pageAdapter.data, position, false)
        }
    }

    /**
     * Most views route to this activity's onClick, which first requires login. The two
     * audio_player buttons use their own lambdas instead, and do not check login.
     */
    private fun setOnClick() {
        sd_book_img.setOnClickListener(this)
        iv_record_audio.setOnClickListener(this)
        iv_my_record.setOnClickListener(this)
        rl_buy_card.setOnClickListener(this)
        btn_have_read_selected.setOnClickListener(this)
        btn_add_prefer_selected.setOnClickListener(this)
        btn_have_read.setOnClickListener(this)
        btn_add_prefer.setOnClickListener(this)
        iv_show_description.setOnClickListener(this)
        book_des.setOnClickListener(this)
        tv_show_more_creator_list.setOnClickListener(this)
        tv_show_more_accompany_list.setOnClickListener(this)
        ll_star_layout.setOnClickListener(this)
        rl_score.setOnClickListener(this)
        btn_send_post.setOnClickListener(this)
        // onCheck runs first, so the toast or subscription dialog appears even when audioList is
        // empty. The popup opens only for the first audio item.
        audio_player.setContentBtnClickListener {
            if (onCheck() && audioList.isNotEmpty()) BookContentPopup(this, audioList[0], bookBean).showPopupWindow()
        }
        audio_player.setArticleBtnClickListener {
            // Opens analysis only when the book reports at least one context entry. Otherwise it
            // shows a "being prepared" toast.
            if (onCheck() && bookBean != null) {
                if (bookBean!!.contextCount > 0) {
                    IntentHelper.showBookAnalysisActivity(applicationContext, bookId)
                    val result = JSON.toJSONString(AppResultBean("ok"))
                    WebViewCallBackManager.getInstance().saveCallbackParams("appPrepareLesson", result)
                } else {
                    AppUtil.showShort("此绘本【解析】正在准备中…… 为了更高质量地伴读，敬请期待~")
                }
            }
        }
    }

    /**
     * Loads page thumbnail URLs for the horizontal page strip. A null or empty answer hides the
     * whole section. A failure leaves the layout's default visibility and only shows the server
     * message.
     */
    private fun getBookThumbnail() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId

        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, params, null, Urls.BOOK_PAGES_THUMBNAIL, object : RequestHelper.OnDataBack<MutableList<String>>{
            override fun onData(pData: MutableList<String>?, hasMore: Boolean?, dataCount: String?) {
                if (!pData.isNullOrEmpty()) {
                    book_pages_layout.visibility = View.VISIBLE
                    pageAdapter.setNewData(pData)
                } else {
                    book_pages_layout.visibility = View.GONE
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Attaches the share tap to the action bar's right text view. Until both the book and the QR
     * code have loaded, taps are silently ignored.
     */
    private fun share() {
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            if (bookBean != null && qrCode.isNotEmpty())
                SharePopup(applicationContext, BookDetailV3ActivityShareItemClickListener(this@BookDetailV3Activity)).showPopupWindow()
        }
    }

    /**
     * Taps before the book loads do nothing. Afterwards, the current haveCollected flag decides
     * whether to collect or un-collect.
     */
    private fun collect() {
        findViewById<TextView>(R.id.tv_actionbar_subright).setOnClickListener {
            bookBean?.let { bean ->
                if (bean.haveCollected) {
                    cancelCollectBook()
                } else {
                    collectBook()
                }
            }
        }
    }

    /**
     * Sends id and type 1 to the collect endpoint. On success, the local flag and icon are updated
     * without reading the returned Boolean, so any successful response counts as collected.
     */
    private fun collectBook() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["id"] = bookId
        params["type"] = 1

        showProgressDialog()
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 1, params, null, Urls.COLLECT_BOOK, object : RequestHelper.OnDataBack<Boolean?> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("已收藏")
                dismissProgressDialog()
                bookBean?.let {
                    it.haveCollected = true
                    setSubRightImage(R.mipmap.ic_collect_yellow)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT).show() }
            }

        })
    }

    /**
     * The mirror of collectBook. Any successful response clears haveCollected and turns the icon
     * black again.
     */
    private fun cancelCollectBook() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["id"] = bookId
        params["type"] = 1

        showProgressDialog()
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 1, params, null, Urls.CANCEL_COLLECT_BOOK, object : RequestHelper.OnDataBack<Boolean?> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("已取消收藏")
                dismissProgressDialog()
                bookBean?.let {
                    it.haveCollected = false
                    setSubRightImage(R.mipmap.ic_collect_black)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT).show() }
            }

        })
    }

    /**
     * The last step of the loading chain. It is reached only from getBookAudios, so audioList and
     * videoList are already current when initView reads them.
     */
    private fun getBookInfo(onRestart: Boolean) {
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId

        showProgressDialog()
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, params, null, Urls.BOOK_INFO, object : RequestHelper.OnDataBack<ReadBookBean?> {
            override fun onData(pData: ReadBookBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null book in a successful response leaves bookBean unchanged and skips
                // initView.
                pData?.let {
                    bookBean = pData
                    initView(pData, onRestart)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT).show() }
            }

        })
    }

    /**
     * Sets bookAudioAuth before the audio list is fetched, so onCheck gives the right answer once
     * the player is shown. For example, hasService or hasUnlock → 0, leftCount 2 → 1, leftCount 0
     * → 2. All three branches still load the audios, because playback is gated later by onCheck,
     * not here. A null answer or a failure ends the chain, so the book is never shown.
     */
    private fun getBookAudiosAuth(onRestart: Boolean) {
        showProgressDialog()
        // The book id goes in as a path argument array rather than in the params map.
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, null, arrayOf(bookId.toString()), Urls.CHECK_BOOK_AUTH, object : RequestHelper.OnDataBack<BookAuthBean?> {
            override fun onData(pData: BookAuthBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    if (pData.hasService || pData.hasUnlock) {//已订阅/已解锁
                        bookAudioAuth = 0
                        getBookAudios(onRestart)
                    } else {//未订阅，未解锁
                        if (pData.leftCount > 0) {//还有收听机会
                            bookAudioAuth = 1
                            bookAudioLeftCount = pData.leftCount
                            getBookAudios(onRestart)
                        } else {//机会用完，不能收听

                            bookAudioAuth = 2
                            getBookAudios(onRestart)
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    private fun getBookAudios(onRestart: Boolean) {
        showProgressDialog()
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, null, arrayOf(bookId.toString()), Urls.BOOK_AUDIOS, object : RequestHelper.OnDataBack<MutableList<SubClassAudioBean>?> {
            override fun onData(pData: MutableList<SubClassAudioBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // Type 1 items are audio and type 2 are video. The total duration shown is
                    // that of the first audio item only, formatted by DateUtils.
                    if (pData.any {
                                it.type == 1
                            }) {
                        audioList.clear()
                        audioList.addAll(pData.filter {
                            it.type == 1
                        })
                        audio_player.setTotalDuration(DateUtils.formatTimeS(pData.filter {
                            it.type == 1
                        }[0].duration.toLong()).toString())
                    }
                }
                pData?.let {
                    if (pData.any {
                                it.type == 2
                            }) {
                        videoList.clear()
                        videoList.addAll(pData.filter {
                            it.type == 2
                        })
                    }
                }
                // Called on every successful response, even a null or empty one, so the book info
                // still loads. A failed audios request stops the chain here.
                getBookInfo(onRestart)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Fetches the book's content entries. When the list is not empty, it replaces the content
     * button's handler with one that only runs onCheck.
     */
    private fun getBookContent() {
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, null, arrayOf(bookId.toString()), Urls.BOOK_CONTENT, object : RequestHelper.OnDataBack<MutableList<ContextBean>?>{
            override fun onData(pData: MutableList<ContextBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    if (pData.isNotEmpty()) {
                        audio_player.setContentBtnClickListener {
                            onCheck()
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * The "0-2" fallback for a null answer also makes babyRange non-empty, so onResume stops
     * asking. The tag click parses this value.
     */
    private fun getBabyInfo() {
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, null, null, Urls.GET_BABY_INFO, object : RequestHelper.OnDataBack<BabyInfoBean?>{
            override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    babyRange = pData.babyRange
                } else {
                    babyRange = "0-2"
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Logged-out users never get a QR code, so they cannot open the share popup.
     */
    private fun getQrCode() {
        if (BaseApplication.getInstance().isLogin) {
            val params: MutableMap<String, Any> = ArrayMap()
            params["path"] = "subPkg/main/pages/book-detail/index"
            // The scene string joins a fixed prefix, the book id, the user id and a fixed suffix
            // with semicolons.
            params["scene"] = "a;$bookId;${BaseApplication.getInstance().user.id};qrcode"
            params["type"] = 6

            RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, params, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean?> {
                override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let { qrCode = pData.cdnUrl }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT).show() }
                }

            })
        }
    }

    /**
     * The first step of adding to the wish list, reached from btn_add_prefer. If followPublic is
     * not 1, a dialog without a cancel button is shown and handled by
     * BookDetailV3ActivityGetUserInfoOnDataListener. Otherwise the flow goes on to the age check.
     */
    private fun getUserInfo() {
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, null, null, Urls.GET_USER_INFO, object : RequestHelper.OnDataBack<UserBean?>{
            override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    if (pData.accountVo.followPublic != 1){//未关注公众号
                        val content = DialogContent()
                        content.title = "为了方便接收订阅及福利提醒，请先关注公众号哦~"
                        content.showCancelBtn = false
                        content.ok = "去关注"
                        CommonDialogFragment.newInstance(content)
                            .setOnEnterListener(BookDetailV3ActivityGetUserInfoOnDataListener(this@BookDetailV3Activity)
                            ).show(supportFragmentManager, "CommonDialogFragment")
                    } else {
                        checkBabyAge(bookId)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * The second step of the wish-list flow. A true answer adds the book at once. false or null
     * shows a confirm dialog whose listener object holds this activity.
     */
    private fun checkBabyAge(bookId: Int) {
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId

        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, params, null, Urls.CHECK_BOOK_IN_BABY_AGES, object : RequestHelper.OnDataBack<Boolean?>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                if (pData == true) {
                    addPreferBookShelf()
                } else {
                    val content = DialogContent()
                    content.title = "此绘本与宝宝年龄不符，\n确定加入心愿单？"
                    content.showCancelBtn = true
                    content.ok = "确定"
                    content.cancel = "放弃"
                    CommonDialogFragment.newInstance(content)
                        .setOnEnterListener(BookDetailV3ActivityCheckBabyAgeOnDataListener(this@BookDetailV3Activity)
                        ).show(supportFragmentManager, "CommonDialogFragment")
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Not private, so objects outside this class, such as the dialog listeners built with this
     * activity, can call it. On success, it tells other screens through SyncBookLikes, updates
     * both button pairs, then offers a dialog to view the wish list.
     */
    fun addPreferBookShelf() {
        showProgressDialog()
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId

        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, params, null, Urls.ADD_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean?>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", bookId, true))
                // This uses !!, so it relies on getBookInfo having already set bookBean.
                bookBean!!.inPreferList = true
                initPreferStatus(bookBean!!)
                initReadStatus(bookBean!!)
                val content = DialogContent()
                content.title = "想借绘本已加入心愿单，将优先安排在最近书袋"
                content.showCancelBtn = true
                content.cancel = "好的"
                content.ok = "查看心愿单"
                CommonDialogFragment.newInstance(content)
                    .setOnEnterListener(BookDetailV3ActivityAddPreferBookShelfOnDataListener(this@BookDetailV3Activity)
                    ).show(supportFragmentManager, "CommonDialogFragment")
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Clears inPreferList and posts SyncBookLikes with false. Both button pairs are redrawn,
     * because hiding the selected prefer button may bring both plain buttons back.
     */
    private fun removePreferBookShelf() {
        showProgressDialog()
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId

        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, params, null, Urls.REMOVE_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean?>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", bookId, false))
                bookBean!!.inPreferList = false
                initPreferStatus(bookBean!!)
                initReadStatus(bookBean!!)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Marks the book as read. Setting inReadList hides both plain buttons and shows the selected
     * read button.
     */
    private fun addReadBookShelf() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, null, arrayOf(bookId.toString()), Urls.ADD_READ_BOKSHELF, object : RequestHelper.OnDataBack<Boolean?>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                bookBean!!.inReadList = true
                initPreferStatus(bookBean!!)
                initReadStatus(bookBean!!)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Clears inReadList. If inPreferList is also false, both plain buttons become visible again.
     */
    private fun removeReadBookShelf() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, null, arrayOf(bookId.toString()), Urls.REMOVE_READ_BOKSHELF, object : RequestHelper.OnDataBack<Boolean?>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                bookBean!!.inReadList = false
                initPreferStatus(bookBean!!)
                initReadStatus(bookBean!!)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Requests page 1 with size 1 and the fixed path argument "1". The total count comes from
     * dataCount, which is parsed as an integer, and a null dataCount gives 0.
     */
    private fun getPostByBook() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId
        params["pageNum"] = 1
        params["size"] = 1

        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, params, arrayOf("1"), Urls.BOOK_TALK_LIST, object : RequestHelper.OnDataBack<MutableList<PostBean>?> {
            override fun onData(pData: MutableList<PostBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.let { initPostList(it, if (dataCount == null) 0 else dataCount.toInt()) }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Requests two creator posts. A null hasMore counts as false, which hides the "more" link.
     */
    private fun searchCreateWritePostByBook() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId
        params["pageNum"] = 1
        params["size"] = 2

        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, params, null, Urls.SEARCH_CREATE_WRITE_POST_BY_BOOK, object : RequestHelper.OnDataBack<MutableList<WriterPageBean>?> {
            override fun onData(pData: MutableList<WriterPageBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.let { initTutorList(it, hasMore == true) }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Requests eight recommended books. A null answer or an empty bookList hides the whole
     * section.
     */
    private fun getGuessULikeList() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["bookId"] = bookId
        params["pageNum"] = 1
        params["size"] = 8

        RequestHelper.doBaseRequest(this@BookDetailV3Activity, 0, params, null, Urls.PUSH_BOOK_LIST, object : RequestHelper.OnDataBack<GuessLikeBean?> {
            override fun onData(pData: GuessLikeBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null && pData.bookList.isNotEmpty()) {
                    guess_like_layout.visibility = View.VISIBLE
                    initGuessLikeList(pData.bookList)
                } else {
                    guess_like_layout.visibility = View.GONE
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Every click routed here needs login. A logged-out tap on any of these views opens the login
     * screen instead of its action.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        v?.also {
            if (BaseApplication.getInstance().isLogin) {
                when (it.id) {
                    R.id.iv_show_description, R.id.book_des -> IntentHelper.showBookDescriptionActivity(applicationContext, bookId)
                    R.id.btn_add_prefer -> getUserInfo()
                    R.id.btn_add_prefer_selected -> removePreferBookShelf()
                    R.id.btn_have_read -> addReadBookShelf()
                    R.id.btn_have_read_selected -> removeReadBookShelf()
                    R.id.btn_send_post -> ChooseHomeworkTypePopup(applicationContext, object : OnItemClickListener{
                        override fun OnItemClick(position: Int) {
                            IntentHelper.showSendPostActivity(IntentHelper.getBookDetailPostParams(bookId, position))
                        }

                    }).showPopupWindow()
                    R.id.iv_my_record -> IntentHelper.showMyRecordsActivity(applicationContext)
                    R.id.iv_record_audio -> {
                        bookBean?.let { bean ->
                            if (!bean.mapped) {//未制作音频（提示）
                                // The return here leaves onClick entirely, because let is inline.
                                // The record screen is not opened for a book whose mapped flag is
                                // false.
                                AppUtil.showShort("谷兜兜还未学习该绘本，无法录制哦！")
                                return
                            } else {//录音
                                // RecordBookActivity receives the id as a String, not the Int used
                                // elsewhere, along with the title and cover.
                                val intent = Intent(this, RecordBookActivity::class.java)
                                    .putExtra("id", bookId.toString())
                                    .putExtra("name", bean.saleTitle)
                                    .putExtra("cover", bean.coverPicture)
                                startActivityForResult(intent, 101)
                            }
                        }
                    }
                    R.id.tv_show_more_accompany_list -> IntentHelper.showBookPostListActivity(applicationContext, bookId)
                    R.id.tv_show_more_creator_list -> IntentHelper.showTutorAnalysisActivity(applicationContext, bookId)
                    R.id.ll_star_layout -> IntentHelper.showBookScoreListActivity(applicationContext, bookId)
                    R.id.rl_score -> IntentHelper.showSingleBookScoreActivity(applicationContext, bookId)
                    R.id.rl_buy_card -> IntentHelper.showChooseServiceActivity(applicationContext)
                    // The cover preview opens only when the thumbnail list is not empty. It shows
                    // just the cover image at index 0, not the page thumbnails.
                    R.id.sd_book_img -> pageAdapter.data.let {
                        if (it.isNotEmpty()) {
                            IntentHelper.showImagePreviewActivity(applicationContext, mutableListOf(bookBean?.coverPicture), 0, false)
                        }
                    }
                    R.id.sd_video_des -> {
                        // Pauses MusicService playback before opening the video page, so audio
                        // does not keep playing over it.
                        MusicService.getInstance().pause()
                        IntentHelper.showNewCourseListActivity(applicationContext, bookBean?.videoUrl)
                    }
                    R.id.sd_video_discover -> {
                        // Plays only the first video item. An empty list makes the tap do nothing.
                        if (videoList.isNotEmpty()) {
                            MusicService.getInstance().pause()
                            IntentHelper.showNewCourseListActivity(applicationContext, videoList[0].videoUrl)
                        }
                    }
                }
            } else {
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
    }
}
