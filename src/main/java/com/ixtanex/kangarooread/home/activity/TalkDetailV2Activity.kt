/*
 * Shows one post's detail screen: a header built from the post, a paged list of first-level
 * replies that each carry a preview of up to two child replies, and a footer with like and comment
 * counts. Loading is a chain. readNoticeDetail stores postBean and, if the circle check passes,
 * calls getReplyList, and each successful page then rebuilds the header and footer from postBean.
 * Replies, likes, deletions and follows go through RequestHelper callbacks that patch adapter.data
 * in place and notify by adapter position, which is offset by the header. A video overlay is added
 * to the window's decor view on demand and torn down in onBackPressed, while EventBus subscribers
 * apply likes and deletions made on other screens.
 */
package com.ixtanex.kangarooread.home.activity

import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.player.IPlayer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.activity.CircleDetailActivity
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.creator.adapter.CreatorAdapter
import com.ixtanex.kangarooread.creator.entity.CreatorReplyBean
import com.ixtanex.kangarooread.creator.entity.PostReplyBean
import com.ixtanex.kangarooread.home.entity.BookBean
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.ControlClickSpanTextView
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.audio.AudioPlayer
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fragment.CreatorReplayFragment
import com.ixtanex.kangarooread.utils.fresco.showImage
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.ixtanex.kangarooread.utils.popup.ChangeCircleAvailablePopup
import com.ixtanex.kangarooread.utils.popup.ConfirmCancelFollowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.ixtanex.kangarooread.utils.video.AliPlayerUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

import java.lang.ref.WeakReference

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the input listener for the reply fragment, as the Aliyun player's rendering-start and
 * completion listener, and as an audio state listener, so callbacks from all three sources land in
 * the overrides near the end of the class. The no-argument onCompletion serves the video player.
 * The MediaPlayer overloads serve the audio side, and this activity is registered on audioPlay in
 * initHeaderView.
 */
class TalkDetailV2Activity : BaseListActivity(), CreatorReplayFragment.OnEnterTextListener, IPlayer.OnRenderingStartListener, IPlayer.OnCompletionListener, OnAudioStateChangeListener {
    /**
     * Null until the detail request returns a post. Header, footer, like, follow, visibility and
     * share code all read it, and several of those paths dereference it with !! once it is loaded.
     */
    var postBean: PostBean? = null
    /**
     * Comes from the launching intent and falls back to "0" when the extra is absent. It is sent
     * as a string in request bodies and path arguments, and converted with toInt() wherever an Int
     * id is needed.
     */
    private val postId by lazy {
        intent.getStringExtra("id") ?: "0"
    }

    private val showSendPostSuccessDialog by lazy { intent.getBooleanExtra("FLAG", false) }

    val adapter by lazy { CreatorAdapter() }

    /**
     * Inflated against the RecyclerView's parent only to obtain layout params, since attachToRoot
     * is false. Once it becomes the adapter's header, adapter position 0 is the header and data
     * index i sits at adapter position i + headerLayoutCount.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_talk_detail, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }
    /**
     * Acts as the end-of-list footer once the last page has loaded and at least one reply exists.
     * getReplyList adds it, and both first-level delete paths remove all footers when the list
     * becomes empty.
     */
    private val notDataView by lazy {
        layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Created on first access. onDestroy calls stop() on it, so it is constructed there even if
     * the post never had audio.
     */
    private val audioPlay by lazy { AudioPlayer() }
    /**
     * Non-null only while the full-screen video overlay is attached. It is set in onClick for
     * fl_video and cleared in onBackPressed together with videoPlayer.
     */
    private var playerView:View? = null
    private var videoPlayer: AliPlayerUtils? = null
    private val MAX_LINES = 5
    private var showMore = true

    /**
     * The action bar is title-less and transparent over an immersive layout. The list uses a plain
     * vertical LinearLayoutManager with no item decoration, and the CreatorAdapter instance above.
     */
    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Resetting to page 1 makes getReplyList replace the list instead of appending to it, and
     * passing true also rewrites the footer comment count.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        getReplyList(true)
    }

    /**
     * If this page fails, getReplyList's onFail undoes the increment, so the same page is
     * requested again on the next load-more.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum += 1
        getReplyList(false)
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setRightImage(R.mipmap.ic_get_detail_share)
        // The share icon on the right of the action bar, plus the footer like and comment views
        // below, are all routed into this activity's onClick.
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
        // The header is added only when the adapter has none, so it never appears twice in the
        // list.
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView)
        }
        setFooter(R.layout.footer_talk_detail)
        // Starts the load chain. The post detail comes first, and only after it passes the circle
        // check is the first reply page fetched and the header and footer filled.
        readNoticeDetail()
        findViewById<RelativeLayout>(R.id.footer).findViewById<View>(R.id.tv_favorite_count).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.footer).findViewById<View>(R.id.ll_comment).setOnClickListener(this)
        // Handles a long-press on a child reply. Here adapter and position belong to the inner
        // child list, whose items are PostReplyBean. Only the user's own replies (ownFlag) get the
        // delete prompt, and returning true consumes the long-click whether or not a dialog is
        // shown.
        adapter.setChilReplyOnLongItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as PostReplyBean
            if (bean.ownFlag){
                val content = DialogContent().apply {
                    title = "确认删除此条记录？"
                    this.content = ""
                    cancel = "再想想"
                    ok = "确认删除"
                }
                CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        // view 的 tag 为所属一级评论的位置
                        deleteReply(bean.id, position, view.tag.toString().toInt())
                    }

                    override fun onClickCancel() {}
                }).show(supportFragmentManager, "CommonDialogFragment")
            }
            true
        }
        // Handles taps inside a child reply. view.tag holds the data index of the owning
        // first-level reply in the outer adapter, and both the like call and the reply fragment
        // need that index. Users who are not logged in are sent to the login screen instead.
        adapter.setChilReplyOnItemClickListener { adapter, view, pos ->
            if (BaseApplication.getInstance().isLogin()){
                when(view.id){
                    R.id.tv_like_count -> { //点赞
                        val bean = adapter.data[pos] as PostReplyBean
                        replyLike(bean,(view.tag.toString().toInt()))
                    }
                    R.id.ll_reply_root -> {
                        val bean = adapter.data[pos] as PostReplyBean
                        // Opens the input as a type 2 reply. It passes the owning first-level id
                        // (0 if the tag index does not hold a CreatorReplyBean), this child's id,
                        // and any unsent draft held in inputText.
                        CreatorReplayFragment.newInstance("请尽情表达你的观点",2, (this@TalkDetailV2Activity.adapter.data[view.tag.toString().toInt()] as? CreatorReplyBean)?.id ?: 0, bean.id,inputText)
                                .show(supportFragmentManager, "talkDetail")
                    }
                }
            } else {
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
        // Handles child-view clicks on first-level replies. Here position is used as an index into
        // the outer adapter's data, not as an adapter position.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_comment_count -> { //回复
                    if (BaseApplication.getInstance().isLogin()){
                        val bean = adapter.data[position] as CreatorReplyBean
                        // Passes type 2 with this reply's id and 0 as the child id, so reply()
                        // falls back to sending this first-level id as the target.
                        CreatorReplayFragment.newInstance("请尽情表达你的观点",2, bean.id, 0,inputText).show(supportFragmentManager, "creatorDetail")
                    } else {
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                }
                R.id.tv_like_count -> { //点赞
                    if (BaseApplication.getInstance().isLogin()){
                        val bean = adapter.data[position] as CreatorReplyBean
                        replyLike(bean,position)
                    } else {
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                }
                // Only the user's own first-level replies can be deleted. The dialog listener is
                // handed this activity, the adapter and the data position.
                R.id.iv_delete -> {
                        val bean = adapter.data[position] as CreatorReplyBean
                        if (bean.ownFlag){
                            val content = DialogContent().apply {
                                title = "确认删除此条记录？"
                                this.content = ""
                                cancel = "再想想"
                                ok = "确认删除"
                            }
                            CommonDialogFragment.newInstance(content).setOnEnterListener(CreatorReplyDeleteListener( this, adapter, position))
                                    .show(supportFragmentManager, "CommonDialogFragment")
                        }
                    }
                R.id.tv_more_reply -> {
                    val bean = adapter.data[position] as CreatorReplyBean
                    // Opens the full comment thread for this reply, passing postId converted to
                    // Int.
                    IntentHelper.showCommentDetailActivity(applicationContext, bean.id, postId.toInt(), 1)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The code is fetched again on every resume while the user is logged in. The share tap
        // does nothing until qrCode has been set, so this fetch has to have succeeded first.
        if (BaseApplication.getInstance().isLogin()) getQrCode()
    }

    override fun onPause() {
        super.onPause()
        // Pauses a playing video when the screen leaves the foreground. onRestart resumes it only
        // if the player reports the paused state.
        if (videoPlayer != null && videoPlayer!!.isPlayerPlaying()){
            videoPlayer!!.pause()
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (videoPlayer != null && videoPlayer!!.isPlayerPause()){
            videoPlayer?.resume()
        }
    }

    /**
     * Holds the reply count. It is seeded from the post's replyCount in readNoticeDetail and then
     * replaced by each reply page's dataCount. It is shown in the footer and decides whether the
     * no-reply hint is visible.
     */
    private var commentCount = 0

    /**
     * Maps the follow status to the button. 0 selects the button and shows the follow prompt, 5
     * shows already-followed, and any other value shows mutual follow. onClick relies on 0 meaning
     * not followed when it chooses between following and cancelling.
     */
    private fun setFollowBtn(status: Int) {
        headerView.findViewById<View>(R.id.tv_follow_btn).isSelected = status == 0
        headerView.findViewById<TextView>(R.id.tv_follow_btn).text = when (status) {
            0 -> "+ 关注"
            5 -> "已关注"
            else -> "相互关注"
        }
    }
    /**
     * A null circleShowAll hides the visibility switch entirely. true picks the everyone icon and
     * label, and false picks the members-only pair. setPostVisible calls this again after a
     * successful change.
     */
    private fun refreshChangeCircleAvailableUI(pData: PostBean){
        if (pData.circleShowAll != null) {
            headerView.findViewById<View>(R.id.rl_change_circle_available).visibility = View.VISIBLE
            if (pData.circleShowAll!!){
                headerView.findViewById<ImageView>(R.id.iv_circle_available).setImageResource(R.mipmap.ic_circle_all_avaliable)
                headerView.findViewById<TextView>(R.id.tv_circle_available).text = "所有人可见"
            } else {
                headerView.findViewById<ImageView>(R.id.iv_circle_available).setImageResource(R.mipmap.ic_circle_member_avaliable)
                headerView.findViewById<TextView>(R.id.tv_circle_available).text = "仅圈成员可见"
            }
        } else {
            headerView.findViewById<View>(R.id.rl_change_circle_available).visibility = View.GONE
        }
    }

    /**
     * Runs after every successful reply page, not just once, so each step here must be safe to
     * repeat. Click listeners are simply replaced, while the item decorations are added only when
     * none exist.
     */
    private fun initHeaderView(pData: PostBean) {
        refreshChangeCircleAvailableUI(pData)
        headerView.findViewById<View>(R.id.rl_change_circle_available).setOnClickListener{
            //选择多少人可见
            ChangeCircleAvailablePopup(this@TalkDetailV2Activity,isShowAll?:false,HeaderItemClickListener(this@TalkDetailV2Activity)).showPopupWindow()
        }

        // The badge appears only for excellent posts, and the studying row only when the post
        // names a camp.
        headerView.findViewById<View>(R.id.iv_excellent_homework).visibility = if (pData.isExcellent) View.VISIBLE else View.GONE
        headerView.findViewById<View>(R.id.ll_is_studying).visibility = if (pData.campTitle.isNotEmpty()) View.VISIBLE else View.GONE
        val tv = headerView.findViewById<TextView>(R.id.tv_author_title)
        // Combines two optional parts into the author line. Author "A" with title "B" gives "A ·
        // B", one part alone is shown by itself, and when both are empty the view is hidden.
        tv.visibility = if (pData.author.isEmpty() && pData.authorTitle.isEmpty()) View.GONE else View.VISIBLE
        if (pData.author.isNotEmpty()) {
            if (pData.authorTitle.isNotEmpty()) {
                tv.text = pData.author + " · " + pData.authorTitle
            } else {
                tv.text = pData.author.toString()
            }
        } else tv.text = pData.authorTitle.toString()
        headerView.findViewById<TextView>(R.id.tv_course_name).text = pData.campTitle
        headerView.findViewById<SimpleDraweeView>(R.id.sd_course_image).setImageURI(pData.campPic)
        // The follow button is hidden only when a logged-in user views their own post. Logged-out
        // users see it and are sent to login when they tap it.
        headerView.findViewById<View>(R.id.tv_follow_btn).visibility = if (!BaseApplication.getInstance().isLogin() || pData.userId != BaseApplication.getInstance().user_2.id) View.VISIBLE else View.GONE
        setFollowBtn(pData.followStatus)
        headerView.findViewById<View>(R.id.tv_follow_btn).setOnClickListener(this)
        headerView.findViewById<View>(R.id.ll_circle_title).visibility = if (pData.circleTitle.isNotEmpty()) View.VISIBLE else View.GONE
        headerView.findViewById<View>(R.id.ll_circle_title).setOnClickListener {
            // If a circle detail screen is already on the back stack, finishing this screen
            // returns to it rather than opening another copy.
            if (!ActivityUtils.isActivityExistsInStack(CircleDetailActivity::class.java)){
                IntentHelper.showCircleDetailActivity(applicationContext,pData.circleId)
            }else{
                finish()
            }
        }
        headerView.findViewById<TextView>(R.id.tv_circle_title).text = pData.circleTitle
        headerView.findViewById<TextView>(R.id.tv_post_title).text = pData.title
            // Without a topic the content is plain text. With a topic, an icon and the padded
            // topic name come first; the name is clickable, drawn in its own colour without
            // underline, and opens the topic screen. The body follows in a separate foreground
            // colour.
            if (pData.topicName.isEmpty()) {
                headerView.findViewById<TextView>(R.id.tv_content).text = pData.content
            } else {
                SpanUtils.with(headerView.findViewById(R.id.tv_content))
                    .appendImage(R.mipmap.ic_camp_activity, 1)
                    .append(" ${pData.topicName} ")
                    .setClickSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            IntentHelper.showCircleTopicDetailActivity(applicationContext, pData.circleId, pData.circleTopicId, pData.circleTitle )
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = Color.parseColor("#FFAE06")
                            ds.isUnderlineText = false
                        }
                    })
                    .append(pData.content)
                    .setForegroundColor(Color.parseColor("#333333"))
                    .create()
            }

        // The avatar is requested at a 30dp by 30dp size, and tapping it opens the author's home
        // screen.
        val uri = Uri.parse(pData.accountAvatar)
        showResizeImg(uri, headerView.findViewById(R.id.sd_account_avatar), ConvertUtils.dp2px(30f), ConvertUtils.dp2px(30f))
        headerView.findViewById<View>(R.id.sd_account_avatar).setOnClickListener {
            IntentHelper.showUserHomeV2Activity(applicationContext, pData.userId)
        }
        headerView.findViewById<TextView>(R.id.tv_account_name).text = pData.accountNickname
        headerView.findViewById<TextView>(R.id.tv_post_time).text = pData.time

        // Picks an image layout by count. None hides both views, and one shows a single image as
        // wide as the screen minus 30dp. Two or more use a grid with 2 columns for exactly two
        // images and 3 otherwise, so 4 images fill a row of 3 and then 1.
        when(pData.imageList.size){
            0->{
                headerView.findViewById<View>(R.id.single_image).visibility = View.GONE
                headerView.findViewById<View>(R.id.multi_images).visibility = View.GONE
            }
            1->{
                headerView.findViewById<View>(R.id.single_image).visibility = View.VISIBLE
                showImage(headerView.findViewById(R.id.single_image),pData.imageList[0] as String,CommonActivity.screenWidth-ConvertUtils.dp2px(30f))
                headerView.findViewById<View>(R.id.multi_images).visibility = View.GONE
                headerView.findViewById<View>(R.id.single_image).setOnClickListener {
                    IntentHelper.showImagePreviewActivity(applicationContext,pData.imageList,0)
                }
            }
            else->{
                headerView.findViewById<View>(R.id.single_image).visibility = View.GONE
                headerView.findViewById<View>(R.id.multi_images).visibility = View.VISIBLE
                headerView.findViewById<RecyclerView>(R.id.multi_images).layoutManager = GridLayoutManager(applicationContext, if (pData.imageList.size == 2) 2 else 3)
                // The decoration is added only once, because the header is rebuilt on each page
                // load and decorations would pile up. The book grid below is guarded the same way.
                if (headerView.findViewById<RecyclerView>(R.id.multi_images).itemDecorationCount == 0){
                    headerView.findViewById<RecyclerView>(R.id.multi_images).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), if (pData.imageList.size == 2) 2 else 3, false))
                }
                // Tapping a grid image opens the preview at that index, and tapping the single
                // image opens it at index 0. Both pass the whole imageList.
                headerView.findViewById<RecyclerView>(R.id.multi_images).adapter = HeaderImagesAdapter(pData.imageList)
                (headerView.findViewById<RecyclerView>(R.id.multi_images).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
                    IntentHelper.showImagePreviewActivity(applicationContext,pData.imageList,position)
                }
            }
        }

        val bookRecyclerView = headerView.findViewById<RecyclerView>(R.id.is_reading_books)
        // The book grid always uses 5 columns, and opening a book needs login. With an empty
        // bookList the whole reading section is hidden.
        if (pData.bookList.size > 0){
            headerView.findViewById<View>(R.id.ll_is_reading).visibility = View.VISIBLE
            bookRecyclerView.layoutManager = GridLayoutManager(applicationContext, 5)
            if (bookRecyclerView.itemDecorationCount == 0) {
                bookRecyclerView.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), 5, false))
            }
            bookRecyclerView.adapter = HeaderBooksAdapter(pData.bookList)
            (bookRecyclerView.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
                if (BaseApplication.getInstance().isLogin()){
                    IntentHelper.showBookDetailActivity(applicationContext,(adapter.data[position] as BookBean).bookId)
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
        }else{
            headerView.findViewById<View>(R.id.ll_is_reading).visibility = View.GONE
        }
        // Reads commentCount from the latest reply page, so the hint follows that count rather
        // than how many items are loaded.
        headerView.findViewById<View>(R.id.tv_no_reply).visibility = if (commentCount > 0) View.GONE else View.VISIBLE

        // 视频
        if (pData.videoList.isNotEmpty()){
            //保持屏幕常亮
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Only the first video is used: its cover is shown here, and its url is used in onClick
        // and by the play button.
        headerView.findViewById<View>(R.id.fl_video).visibility = if (pData.videoList.isNotEmpty()) View.VISIBLE else View.GONE
        headerView.findViewById<View>(R.id.fl_video).setOnClickListener(this)
        if (pData.videoList.isNotEmpty()){
            headerView.findViewById<SimpleDraweeView>(R.id.gsd_video_thumb).setImageURI(pData.videoList[0].coverUrl)
        }

        // 音频
        headerView.findViewById<View>(R.id.rl_audio).visibility = if (pData.audioList.isNotEmpty()) View.VISIBLE else View.GONE
        // Registers this activity for audio state callbacks and shows the first audio's duration.
        // Tapping the row opens a separate audio screen through onClick.
        if (pData.audioList.isNotEmpty()) {
            audioPlay.setOnAudioStateChangeListener(this)
            headerView.findViewById<TextView>(R.id.tv_audio_duration).text = AppUtil.parseOrderCancelTime(pData.audioList[0].duration)
            headerView.findViewById<View>(R.id.rl_audio).setOnClickListener(this)
        }

        // Types 8 and 9 show the book card with cover, title, record name, minutes read and a read
        // count that appears only above 1, so a count of 2 shows the second-time label. Type 7
        // shows only the cover and title. Both card cases hide tv_content, which is looked up
        // through the activity rather than headerView, and any other type hides the card and shows
        // tv_content.
        if (pData.type == 8 || pData.type == 9){// gdd
            findViewById<RelativeLayout>(R.id.rl_book_info).visibility = View.VISIBLE
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.gddPostVo.gddBookImage)
            findViewById<TextView>(R.id.tv_read_count).visibility = if (pData.gddPostVo.gddReadCount > 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_read_count).text = "第${pData.gddPostVo.gddReadCount}次"
            findViewById<TextView>(R.id.tv_book_title).text = pData.gddPostVo.gddTitle
            findViewById<TextView>(R.id.tv_record_name).text = pData.gddPostVo.content
            findViewById<TextView>(R.id.tv_read_duration).text = "阅读了${pData.gddPostVo.gddAccompanyDuration}分钟"
            findViewById<ControlClickSpanTextView>(R.id.tv_content).visibility = View.GONE
        }else if (pData.type == 7){
            findViewById<RelativeLayout>(R.id.rl_book_info).visibility = View.VISIBLE
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.gddPostVo.gddBookImage)
            findViewById<TextView>(R.id.tv_read_count).visibility = View.GONE
            findViewById<TextView>(R.id.tv_book_title).text = pData.gddPostVo.gddTitle
            findViewById<TextView>(R.id.tv_record_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_read_duration).visibility = View.GONE
            findViewById<ControlClickSpanTextView>(R.id.tv_content).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.rl_book_info).visibility = View.GONE
            findViewById<ControlClickSpanTextView>(R.id.tv_content).visibility = View.VISIBLE
        }
    }

    /**
     * Fills the footer like count, like state and comment count from postBean and commentCount. It
     * runs after every successful reply page.
     */
    private fun initFooterView(pData: PostBean) {
        findViewById<RelativeLayout>(R.id.footer).findViewById<TextView>(R.id.tv_favorite_count).text = pData.likeCount.toString()
        findViewById<RelativeLayout>(R.id.footer).findViewById<View>(R.id.tv_favorite_count).isSelected = pData.myLiked
        findViewById<RelativeLayout>(R.id.footer).findViewById<TextView>(R.id.tv_comment_count).text = commentCount.toString()
    }

    /**
     * Shown when the post belongs to a circle the user may not read. The only button opens that
     * circle when postBean is set and always closes this screen, so the user never stays on a post
     * without its replies.
     */
    private fun showRejectDialog() {
        //ok 跳入圈子详情并关闭当前界面
        val content = DialogContent().apply {
            this@apply.title = "加入圈子可见更多"
            this@apply.showCancelBtn = false
            this@apply.ok = "确定"
        }
        CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                if (postBean != null){
                    IntentHelper.showCircleDetailActivity(applicationContext,postBean!!.circleId)
                }
                finish()
            }

            override fun onClickCancel() {
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Gates the whole screen. A post outside any circle (circleId 0), a post whose circleRule flag
     * is set, or one whose addFlag is set gets its reply list loaded; any other post gets the
     * reject dialog. A null pData leaves the screen empty with no further request.
     */
    private fun readNoticeDetail() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(postId), Urls.POST_DETAIL, object : RequestHelper.OnDataBack<PostBean> {
            override fun onData(pData: PostBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    postBean = it
                    // Seeds isShowAll from the server value, so the visibility popup and
                    // setPostVisible start from it.
                    isShowAll = it.circleShowAll
                    commentCount = it.replyCount
                    if (it.circleId == 0 || it.circleRule){
                        getReplyList(false)
                    }else if (it.addFlag) {
                        getReplyList(false)
                    } else {
                        showRejectDialog()
                    }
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
     * Holds the pending circle visibility. setPostVisible sends it, treating null as false, and
     * copies it into postBean only after the server accepts it.
     */
    var isShowAll:Boolean? = false
    /**
     * Needs postBean already loaded, because circleId is read with !!. The post id goes both into
     * the body and into the path arguments.
     */
    fun setPostVisible(){
        showProgressDialog()
        val map = ArrayMap<String, Any>().apply {
            put("circleId",postBean!!.circleId)
            put("postId",postId)
            put("circleShowAll",isShowAll?:false)
        }
        RequestHelper.doBaseRequest(this, 0, map, arrayOf(postId), Urls.SET_CIRCLE_VISIBLE, object : RequestHelper.OnDataBack<Boolean>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Only a non-null result counts as success; postBean then takes the sent value and
                // the visibility switch is redrawn.
                if (pData != null && postBean != null){
                    postBean!!.circleShowAll = isShowAll
                    refreshChangeCircleAvailableUI(postBean!!)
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

    private var qrCode:String? = null
    /**
     * The scene value joins the letter a, the post id and the current user's id with semicolons,
     * so post 12 and user 34 give a;12;34. A failure only shows a toast and leaves qrCode as it
     * was.
     */
    private fun getQrCode(){
        val map = ArrayMap<String, Any>().apply {
            put("path", "subPkg/main/pages/read-notice-detail/index")
            put("scene", "a;$postId;${BaseApplication.getInstance().user_2.id}")
            put("type", 2)
        }

        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean>{
            override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    qrCode = pData.cdnUrl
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
     * The result value is not inspected, so any success flips the footer like state. For example,
     * likeCount 5 unliked becomes 6 liked, and unliking at 0 stays at 0. The new state is
     * broadcast as SyncLikes with the post's type, since type resolves on postBean inside apply.
     * The parameter shadows the postId property.
     */
    private fun postLike(postId: String) {
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(postId), Urls.POST_LIKE, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                postBean?.apply {
                    val isSelected = !((this@TalkDetailV2Activity.findViewById<RelativeLayout>(R.id.footer)).findViewById<View>(R.id.tv_favorite_count).isSelected)
                    findViewById<RelativeLayout>(R.id.footer).findViewById<View>(R.id.tv_favorite_count).isSelected = isSelected
                    this.myLiked = isSelected
                    val num = if (isSelected) this.likeCount+1 else if (this.likeCount > 0) this.likeCount-1 else 0
                    findViewById<RelativeLayout>(R.id.footer).findViewById<TextView>(R.id.tv_favorite_count).text = num.toString()
                    this.likeCount = num
                    EventBus.getDefault().post(EventBusNotice.SyncLikes("", postId.toInt(), type))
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
     * Each success rebuilds the header and footer from postBean, which readNoticeDetail set before
     * the first call. The refreshFooter flag only changes anything when pData is null, because
     * initFooterView writes the same count otherwise.
     */
    private fun getReplyList(refreshFooter: Boolean) {
        val map = ArrayMap<String, Any>().apply {
            put("postId", postId)
            put("pageNum", pageNum)
            put("size", this@TalkDetailV2Activity.size)
        }
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.POST_REPLY_LIST, object : RequestHelper.OnDataBack<List<CreatorReplyBean>> {
            override fun onData(pData: List<CreatorReplyBean>?, hasMore: Boolean?, dataCount: String?) {
                finishLoadmore()
                finishRefresh()
                // dataCount arrives as a string and becomes the comment count, and null gives 0.
                commentCount = dataCount?.toInt() ?: 0
                val list = mutableListOf<MultiItemEntity>()
                pData?.let {
                    // Page 1 replaces the list. Later pages append and then drop repeated ids,
                    // keeping the first copy, so old [1,2,3] plus a page [3,4] gives [1,2,3,4].
                    // The cast assumes every item in adapter.data is a CreatorReplyBean.
                    if (pageNum == 1) {
                        list.addAll(it)
                        adapter.setNewData(list)
                    } else {
                        val old = adapter.data
                        list.addAll(old)
                        list.addAll(it)
                        adapter.setNewData(list.distinctBy { bean -> (bean as CreatorReplyBean).id }.toMutableList())
                    }
                    initHeaderView(postBean!!)
                    initFooterView(postBean!!)
                }
                setHasMorePages(hasMore ?: false)
                // While more pages remain, the end footer is removed. On the last page it is added
                // once, and never for an empty list.
                if (hasMore == true) {
                    adapter.removeAllFooterView()
                } else {
                    if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                        adapter.addFooterView(notDataView)
                    }
                }
                if (refreshFooter) {
                findViewById<RelativeLayout>(R.id.footer).findViewById<TextView>(R.id.tv_comment_count).text = commentCount.toString()
                }
                dismissProgressDialog()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                finishLoadmore()
                finishRefresh()
                // Rolls back onLoadmore's increment: if page 3 fails, pageNum returns to 2 and the
                // next load-more asks for page 3 again. Page 1 is never decremented.
                if (pageNum > 1) pageNum--
                // On failure the progress dialog is closed for every load.
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Holds the unsent draft. onInputText keeps it current, each new input fragment is opened with
     * it, and a successful reply clears it.
     */
    private var inputText:String = ""
    override fun onInputText(text: String?) {
        inputText = text ?: ""
    }
    //回复 回复他人
    //type 1 回复帖子 2回复他人
    //postReplyId 回复他人时 被回复的一级评论ID
    //replyReplyId 回复二级评论时 被回复的二级评论ID 为0时使用postReplyId
    private fun reply(content: String, type: Int, postReplyId: Int, replyReplyId: Int) {
        // For type 2 the target sent is replyReplyId when it is non-zero and postReplyId
        // otherwise, so replying to child 42 under first-level reply 7 sends 42. Type 1 reloads
        // page 1. Type 2 finds reply 7 among the loaded items, adds one to its postReplyCount and
        // refetches its child preview; if reply 7 is not loaded, nothing on screen changes.
        val map = ArrayMap<String, Any>().apply {
            put("postId", postId)
            put("content", content)
            put("replyType", type)
            if (type == 2) put("postReplyId", if (replyReplyId == 0) postReplyId else replyReplyId)
        }
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.POST_REPLY_V2, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                inputText = ""
                if (type == 1) {
                    pageNum = 1
                    getReplyList(true)
                } else {
                    val old = adapter.data
                    // Only first-level items are searched, and they are matched by postReplyId,
                    // the first-level id, not by the target id sent to the server.
                    val newArr = old.filter { it is CreatorReplyBean }.map {
                        it as CreatorReplyBean
                    }.toMutableList()
                    newArr.find { it.id == postReplyId }?.apply {
                        // indexOf on adapter.data gives the data index that replySecondList
                        // expects, not the adapter position.
                        val replyAdapterPosition = adapter.data.indexOf(this)
                        this.postReplyCount += 1
                        // This progress dialog is closed by replySecondList's callbacks on either
                        // outcome.
                        showProgressDialog()
                        replySecondList(this.id, replyAdapterPosition)
                    }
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

    //删除子评论
    fun deleteReply(childReplyId: Int, childReplyPosition: Int, replyPosition: Int) {
        // Deletes a child reply. replyPosition is the data index of its first-level reply, taken
        // from the view tag, and childReplyPosition is its index in postReplyVos. With more than 2
        // children the count drops and the two-item preview is fetched again, so 3 becomes 2 and
        // the server returns the remaining two. With 2 or fewer, the child is removed locally, but
        // only if that index still exists.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 3, null, arrayOf(childReplyId.toString()), Urls.DELETE_POST_REPLY, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("已删除")
                // If the item at replyPosition is not a CreatorReplyBean, the list is left
                // unchanged.
                val data = adapter.data[replyPosition]
                if (data is CreatorReplyBean) {
                    if (data.postReplyCount > 2){
                        //2个以上 拉二级列表
                        data.postReplyCount = if (data.postReplyCount > 0) data.postReplyCount - 1 else 0
                        replySecondList(data.id,replyPosition)
                    }else{
                        //2个及以下 本地移除
                        if (data.postReplyVos.size > childReplyPosition){
                        data.postReplyVos.removeAt(childReplyPosition)
                        data.postReplyCount = if (data.postReplyCount > 0) data.postReplyCount - 1 else 0
                        // notifyItemChanged takes an adapter position, so the header count is
                        // added to the data index: index 3 with one header refreshes position 4.
                        adapter.notifyItemChanged(replyPosition + adapter.headerLayoutCount)
                        dismissProgressDialog()
                        }
                    }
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
     * Deletes a first-level reply by data position. Afterwards the footer shows the number of
     * replies still loaded, and an empty list brings back the no-reply hint and removes the end
     * footer.
     */
    fun deleteReply(portReplyId: Int, position: Int) {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 3, null, arrayOf(portReplyId.toString()), Urls.DELETE_POST_REPLY, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("已删除")
                dismissProgressDialog()
                adapter.remove(position)
                findViewById<RelativeLayout>(R.id.footer).findViewById<TextView>(R.id.tv_comment_count).text = adapter.data.size.toString()
                headerView.findViewById<View>(R.id.tv_no_reply).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
                if (adapter.data.isEmpty()) {
                    adapter.removeAllFooterView()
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

    //获取回复的回复
    private fun replySecondList(portReplyId: Int, position: Int) {
        // Requests page 1 with size 50 and keeps only the first two items as the preview on the
        // first-level reply at data index position. A null result leaves the preview as it was,
        // and the progress dialog is closed on either outcome.
        val map = ArrayMap<String, Any>().apply {
            put("pageNum", 1)
            put("size", 50)
            put("postId", portReplyId)
        }
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.POST_SECOND_REPLY, object : RequestHelper.OnDataBack<List<PostReplyBean>> {
            override fun onData(pData: List<PostReplyBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    //只取2个
                    (adapter.data[position] as CreatorReplyBean).apply {
                        this.postReplyVos = it.take(2).toMutableList()
                        adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                    }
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
     * Accepts either reply type and takes its id for the request. The callback object receives the
     * bean, this activity and the position, which for a child reply is its first-level reply's
     * data index.
     */
    private fun replyLike(bean:Any, position: Int) {
        val id = if (bean is CreatorReplyBean) bean.id else (bean as PostReplyBean).id
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(id), Urls.POST_LIKE_V2, ReplyLikeCallback(bean,this@TalkDetailV2Activity,position))
    }

    /**
     * Returns at once unless playerView is set, and onClick assigns playerView before calling
     * this. The back and close buttons both go through onBackPressed, which removes the overlay.
     */
    private fun initPlayerView() {
        if (this.playerView == null) return
        // Widens the back button's touch area by 5dp and moves its bar below the status bar,
        // because the overlay covers the whole window.
        ClickUtils.expandClickArea(playerView!!.findViewById<View>(R.id.back_btn), ConvertUtils.dp2px(5f))
        BarUtils.addMarginTopEqualStatusBarHeight(playerView!!.findViewById(R.id.rl_back_layout))
        playerView!!.findViewById<View>(R.id.back_btn).isSelected = true
        playerView!!.findViewById<View>(R.id.back_btn).setOnClickListener {
            onBackPressed()

        }
        playerView!!.findViewById<View>(R.id.fl_center).setOnClickListener {
            // Tapping the centre of the video shows or hides the bottom control panel.
            playerView!!.findViewById<View>(R.id.bottom_panel).visibility = if (playerView!!.findViewById<View>(R.id.bottom_panel).isShown) View.GONE else View.VISIBLE
        }
        // play_btn's selected state means paused. An idle player starts the first video with the
        // panel and loader shown and the button hidden. Otherwise, selected resumes and unselected
        // pauses. Either way the selected state is flipped afterwards.
        playerView!!.findViewById<View>(R.id.play_btn).setOnClickListener {
            if (videoPlayer != null && postBean != null && postBean!!.videoList.isNotEmpty()){
                if (videoPlayer?.isPlayerIdle() == true) {
                    videoPlayer!!.playVideo(postBean!!.videoList[0].url)
                    playerView!!.findViewById<View>(R.id.bottom_panel).visibility = View.VISIBLE
                    playerView!!.findViewById<View>(R.id.loader).visibility = View.VISIBLE
                    playerView!!.findViewById<View>(R.id.play_btn).visibility = View.GONE
                } else {
                    if (playerView!!.findViewById<View>(R.id.play_btn).isSelected) {
                        videoPlayer?.resume()
                    } else {
                        videoPlayer?.pause()
                    }
                }
                playerView!!.findViewById<View>(R.id.play_btn).isSelected = !playerView!!.findViewById<View>(R.id.play_btn).isSelected
            }
        }
        playerView!!.findViewById<View>(R.id.close_btn).setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * Follows the post author. The returned Int becomes the new followStatus and drives the button
     * label through setFollowBtn.
     */
    private fun follow(followId: Int) {
        showProgressDialog()
        val map = ArrayMap<String, Any>().apply {
            put("followId", followId)
        }
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.ADD_FOLLOW_USER, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    if (postBean != null) {
                        postBean!!.followStatus = it
                        setFollowBtn(it)
                    }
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
     * Resets followStatus to 0 and the button to its follow prompt whenever the server returns a
     * non-null result.
     */
    private fun cancelFollow(followId: Int) {
        showProgressDialog()
        val map = ArrayMap<String, Any>().apply {
            put("followId", followId)
        }
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CANCEL_FOLLOW_USER, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    postBean!!.followStatus = 0
                    setFollowBtn(0)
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

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Builds the full-screen video overlay on the window's decor view after pausing
            // MusicService. The order matters. playerView must exist before initPlayerView wires
            // its buttons. The player is then created on its surface before the seek bar, the time
            // view and the listeners are bound and playback of the first video starts.
            R.id.fl_video->{
                if (postBean != null && postBean!!.videoList.isNotEmpty()) {
                    MusicService.getInstance().pause()
                   playerView = this@TalkDetailV2Activity.layoutInflater.inflate(R.layout.player, this@TalkDetailV2Activity.window.decorView as ViewGroup, false)
                   (this@TalkDetailV2Activity.window.decorView as ViewGroup).addView(playerView)
                    initPlayerView()
                    videoPlayer = AliPlayerUtils(playerView!!.findViewById(R.id.surface_view))
                    videoPlayer?.bindSeekBar(playerView!!.findViewById(R.id.seekbar))
                    videoPlayer?.bindCurrentDurationTextView(playerView!!.findViewById(R.id.tv_current_time))
                    videoPlayer?.apply {
                        this.setOnRenderingStartListener(this@TalkDetailV2Activity)
                        this.setOnCompletionListener(this@TalkDetailV2Activity)
                        this.fullScreenPortraitPlay(this@TalkDetailV2Activity)
                        this.playVideo(postBean!!.videoList[0].url)
                    }
                }
            }
            // Opens a dedicated audio screen for this post id after pausing MusicService.
            R.id.rl_audio -> {
                if (postBean != null && postBean!!.audioList.isNotEmpty()) {
                    MusicService.getInstance().pause()
                    IntentHelper.showPostDetailAudioPlayerActivity(applicationContext, postId.toInt())
                }
            }
            R.id.tv_favorite_count -> {
                if (BaseApplication.getInstance().isLogin()) {
                    postLike(postId)
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
            // A status of 0 follows at once. Any other status asks through a popup first, and only
            // its first option (position 0) cancels the follow.
            R.id.tv_follow_btn -> {
                if (BaseApplication.getInstance().isLogin()) {
                    if (postBean != null) {
                        if (postBean!!.followStatus == 0) {
                            follow(postBean!!.userId)
                        } else {
                            ConfirmCancelFollowPopup(applicationContext, object : OnItemClickListener {
                                override fun OnItemClick(position: Int) {
                                    if (position == 0) {
                                        cancelFollow(postBean!!.userId)
                                    }
                                }
                            }).showPopupWindow()
                        }
                    }
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
            // Sharing needs login, a loaded post and a fetched QR code, otherwise the tap does
            // nothing. Option 0 shares through Share2WX with a path carrying the user id as
            // shareId and the post id, using the first image as the thumb or an empty string when
            // there is none. Option 1 collects the avatar, the QR code and the first image, if
            // any, and hands them to shareTalkPost in a GlobalScope coroutine.
            R.id.tv_actionbar_right -> {
                if (BaseApplication.getInstance().isLogin()){
                    if (postBean != null && qrCode != null) {
                        SharePopup(applicationContext, object : OnItemClickListener{
                            override fun OnItemClick(position: Int) {
                                when(position){
                                    0->{
                                        Share2WX.Builder().apply {
                                            mActivity = WeakReference(this@TalkDetailV2Activity)
                                            thumb = if (postBean!!.imageList.isNotEmpty()) postBean!!.imageList[0] as String else ""
                                            title = "《${postBean!!.title}》"
                                            description = ""
                                            path = "/subPkg/main/pages/read-notice-detail/index?shareId=${BaseApplication.getInstance().user_2.id}&postId=$postId&source=share"
                                        }.build().share()
                                    }
                                    1->{
                                        showProgressDialog()
                                        val list = mutableListOf<ImageBean>(ImageBean(postBean!!.accountAvatar), ImageBean(qrCode!!))
                                        if (postBean!!.imageList.isNotEmpty()){
                                            list.add(ImageBean(postBean!!.imageList[0] as String))
                                        }
                                        GlobalScope.launch {
                                            this@TalkDetailV2Activity.shareTalkPost(list)
                                        }
                                    }
                                }
                            }

                        }).showPopupWindow()
                    }
                }else{
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
            // Opens the input as a type 1 reply to the post itself, with both reply ids set to 0.
            R.id.ll_comment -> {
                if (BaseApplication.getInstance().isLogin()){
                    CreatorReplayFragment.newInstance("请尽情表达你的观点",1,0, 0,inputText).show(supportFragmentManager, "talkDetail")
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
        }
    }

    /**
     * A null text from the fragment sends nothing.
     */
    override fun onEnterText(text: String?, type: Int, postReplyId: Int, replyReplyId: Int) {
        if (text != null) reply(text, type, postReplyId, replyReplyId)
    }

    /**
     * While the video overlay is up, back closes it instead of leaving the screen. It leaves
     * full-screen portrait, releases the player, clears the field and removes the view. Only
     * without an overlay does back reach the base activity.
     */
    override fun onBackPressed() {
        if (videoPlayer != null){
            videoPlayer!!.quitFullScreenPortraitPlay(this)
            videoPlayer!!.releaseVideo()
            videoPlayer = null
            (window.decorView as ViewGroup).removeView(playerView)
            playerView = null
        }else{
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        audioPlay.stop()
    }

    /**
     * The duration is known once the first frame renders. The seek bar maximum and the total time
     * label are set here, and the loader gives way to the play button.
     */
    override fun onRenderingStart() {
        if (videoPlayer != null && (playerView != null)) {
            playerView!!.findViewById<SeekBar>(R.id.seekbar).max = videoPlayer!!.getDuration()
            playerView!!.findViewById<TextView>(R.id.total_duration_view).text = AppUtil.parseVideoTime(videoPlayer!!.getDuration())
            playerView!!.findViewById<View>(R.id.loader).visibility = View.GONE
            playerView!!.findViewById<View>(R.id.play_btn).visibility = View.VISIBLE
        }
    }

    /**
     * At the end the video is stopped and play_btn is marked selected, which is the paused state,
     * and the bottom panel is hidden.
     */
    override fun onCompletion() {
        if (videoPlayer != null && (playerView != null)) {
            videoPlayer!!.stopVideo()
            playerView!!.findViewById<View>(R.id.play_btn).isSelected = true
            playerView!!.findViewById<View>(R.id.bottom_panel).visibility = View.GONE
        }
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {

    }

    /**
     * A selected play view in the header marks the audio as playing, and the MediaPlayer
     * completion callback below clears it.
     */
    override fun onPrepared(mp: MediaPlayer) {
        headerView.findViewById<View>(R.id.play).isSelected = true
    }

    override fun onCompletion(mp: MediaPlayer) {
        headerView.findViewById<View>(R.id.play).isSelected = false
    }


    /**
     * Applies a like of this post's audio made on another screen. Only an unliked footer is
     * switched to liked and counted up, so 5 becomes 6, and the change is rebroadcast as
     * SyncLikes. An already liked post is left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncPostAudioLikes(params: EventBusNotice.SyncPostAudioLikes) {
        if (postBean != null){
            val tvFavoriteCount = (this@TalkDetailV2Activity.findViewById<RelativeLayout>(R.id.footer)).findViewById<TextView>(R.id.tv_favorite_count)
            if (!tvFavoriteCount.isSelected){
                tvFavoriteCount.isSelected = true
                postBean!!.myLiked = true
                val likeCount = postBean!!.likeCount+1
                tvFavoriteCount.text = likeCount.toString()
                postBean!!.likeCount = likeCount
                EventBus.getDefault().post(EventBusNotice.SyncLikes("", postId.toInt(),postBean!!.type))
            }
        }
    }

    /**
     * Applies a comment like made elsewhere. Only type 1 events matching a loaded first-level id
     * apply. commentReplyId 0 toggles the first-level reply, and any other value toggles the
     * matching child in its preview. A toggle flips myLiked and moves the count by one, never
     * below 0. return leaves the whole function after the first hit, because forEachIndexed is
     * inline.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncCommentLikes(params: EventBusNotice.SyncCommentLikes){
        adapter.data.forEachIndexed { index, bean ->
            if (bean is CreatorReplyBean && params.id == bean.id && params.type == 1){
                //一级
                if (params.commentReplyId == 0){
                    val isLiked = !bean.myLiked
                    val count = bean.postReplyLikeCount
                    bean.myLiked = isLiked
                    bean.postReplyLikeCount = if (isLiked) count+1 else if (count > 0) bean.postReplyLikeCount-1 else 0
                    adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                    return
                }else{
                    //二级
                    val subInd = bean.postReplyVos.find { it.id == params.commentReplyId }
                    if (subInd != null){
                        val isLiked = !subInd.myLiked
                        val count = subInd.postReplyLikeCount
                        subInd.myLiked = isLiked
                        subInd.postReplyLikeCount = if (isLiked) count+1 else if (count > 0) subInd.postReplyLikeCount-1 else 0
                        adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                        return
                    }
                }
            }
        }
    }

    /**
     * Applies a deletion made elsewhere for type 1 events. A first-level delete removes the item
     * and updates the footer and empty hint as deleteReply does. A child delete refetches the
     * preview when more than 2 children exist and otherwise removes the child locally.
     * return@forEachIndexed ends only the current iteration, so the loop continues over the
     * remaining items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeleteComment(params: EventBusNotice.SyncDeleteComment){
        adapter.data.forEachIndexed { index, bean ->
            if (bean is CreatorReplyBean && params.id == bean.id && params.type == 1){
                //一级
                if (params.commentReplyId == 0){
                    adapter.remove(index)
                    findViewById<RelativeLayout>(R.id.footer).findViewById<TextView>(R.id.tv_comment_count).text = adapter.data.size.toString()
                    headerView.findViewById<View>(R.id.tv_no_reply).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
                    if (adapter.data.isEmpty()) {
                        adapter.removeAllFooterView()
                    }
                    // 列表已被修改，不能继续遍历
                    return
                }else{
                    //二级
                    if (bean.postReplyCount > 2){
                        //2个以上 拉二级列表
                        bean.postReplyCount--
                        replySecondList(bean.id,index)
                    }else{
                        val subInd = bean.postReplyVos.find { it.id == params.commentReplyId }
                        if (subInd != null){
                            val subIndex = bean.postReplyVos.indexOf(subInd)
                            if (subIndex != -1 && bean.postReplyVos.size > subIndex){
                                bean.postReplyVos.removeAt(subIndex)
                                bean.postReplyCount = if (bean.postReplyCount > 0) bean.postReplyCount - 1 else 0
                                adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                            }
                        }
                    }
                    return@forEachIndexed
                }
            }
        }
    }
}
