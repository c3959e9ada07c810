/*
 * Shows one creator post as a single RecyclerView list: an optional video item, the post detail,
 * its content items, one footer item and paged top-level replies, each carrying up to two child
 * replies. Loading runs replyFirstList, which fetches reply page 1, and then createWriteDetail,
 * which fetches the post, sets up the header or cover bar and the footer, and builds the list in
 * that order. Later reply pages come through onLoadmore and replyList. Likes, replies, deletes,
 * shelf adds and collects each send one request; on success they change the matching bean in
 * adapter.data and redraw only that row or bar. createWriteDetailBean, isVideo and isBlack are
 * shared by the bar, footer and scroll code, and EventBus events bring in reply likes and
 * deletions made on other screens.
 */
package com.ixtanex.kangarooread.creator.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.components.CustomTextView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.creator.activity.CreatorViewPagerActivity
import com.ixtanex.kangarooread.creator.adapter.CreatorAdapter
import com.ixtanex.kangarooread.creator.entity.CreateWriteDetailBean
import com.ixtanex.kangarooread.creator.entity.CreatorBean
import com.ixtanex.kangarooread.creator.entity.CreatorDetailFooterABean
import com.ixtanex.kangarooread.creator.entity.CreatorDetailFooterBBean
import com.ixtanex.kangarooread.creator.entity.CreatorDetailVideoBean
import com.ixtanex.kangarooread.creator.entity.CreatorReplyBean
import com.ixtanex.kangarooread.creator.entity.PostReplyBean
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fragment.CreatorReplayFragment
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.ixtanex.kangarooread.utils.qmui.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Extends BaseListFragment, and uses its pageNum, size, header, footer and cover slots, progress
 * dialog and click dispatch. adapter.data mixes several MultiItemEntity types, so most handlers
 * check or cast the type of the item at a position before they use it.
 */
class CreatorDetailFragment : BaseListFragment() {
    /**
     * Post id from the "id" argument. It is sent as postId in every post-level request and is
     * built into the share path and QR scene.
     */
    private var postId = 0
    /**
     * Reply to bring into view after the first load, from the "id_" argument. 0 means none,
     * because getInt returns 0 for a missing key. Both the first reply page request and the jump
     * in createWriteDetail skip it in that case.
     */
    private var topPostReplyId = 0
    /**
     * CDN address of the share code image, filled by getQrCode. While it is null or empty, the
     * image share choice in onClick does nothing.
     */
    private var qrCode: String? = null
    /**
     * Bottom edge in pixels of the title text in list item 0. It is measured once during scrolling
     * in non-video mode, and while it is null the header title never toggles.
     */
    private var titleHeight: Int? = null
    /**
     * Cover style shown in video mode: true is a white background with dark icons, false is the
     * cover image with white icons. Collect and uncollect redraw the bar with this value, so the
     * style stays as it was.
     */
    private var isBlack: Boolean = false
    /**
     * True when the post has a non-empty video URL. It selects the cover bar over the header bar,
     * switches the scroll handling and sets the offset used by the comment jump.
     */
    private var isVideo: Boolean = false
    /**
     * Lazy, so the first read binds the skeleton to the list and shows one placeholder row.
     * replyFirstList reads it only to trigger this. hide() runs when the detail request returns or
     * when the first reply page fails.
     */
    private val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_creator_detail)
            .count(1).show()
    }
    /**
     * One adapter instance, shared by the skeleton, the list and every handler below.
     */
    private val adapter: CreatorAdapter by lazy { CreatorAdapter() }
    /**
     * Latest post detail. It starts empty and createWriteDetail replaces it. The same object is
     * also placed in the list as an item, so field changes show when that row is redrawn.
     */
    var createWriteDetailBean: CreateWriteDetailBean = CreateWriteDetailBean()


    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun registerEventbus(): Boolean = true

    /**
     * Sets up list behaviour, starts loading and wires every handler. Refresh is off and load-more
     * is on, so new reply pages only arrive through onLoadmore. The QR code request runs alongside
     * the first load, and list change animations are turned off so rows redraw in place after
     * notifyItemChanged.
     */
    override fun initView() {
        setBackgroundColor(Color.WHITE)
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableAutoLoadmore(true)
        setLoadMoreDuration(0)
        replyFirstList()
        getQrCode()
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        adapter.layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager
        // A tap on a pushed item adds a page for that item's id to the host pager and moves to it.
        // The host must be CreatorViewPagerActivity, or the cast fails.
        adapter.setMorePushClickListener { adapter, view, position ->
            val data = adapter.data[position] as WriterPageBean
            (activity as CreatorViewPagerActivity).addPager(data.id)
            (activity as CreatorViewPagerActivity).showNext()

        }
        // A long press on a child reply offers deletion only when ownFlag is set. Returning true
        // consumes the press whether or not the dialog opens. Here adapter and position refer to
        // the child list, and DeleteReplyListener reads the parent's list position from the view
        // tag.
        adapter.setChilReplyOnLongItemClickListener { adapter, view, position ->
            var data: PostReplyBean = adapter.data[position] as PostReplyBean
            if (data.ownFlag) {
                val content = DialogContent()
                content.title = "确认删除此条记录？"
                content.content = ""
                content.cancel = "再想想"
                content.ok = "确认删除"
                CommonDialogFragment.newInstance(content).setOnEnterListener(DeleteReplyListener(view, this, adapter, position))
                    .show(childFragmentManager, "CommonDialogFragment")
            }
            true
        }
        // Every child reply action requires login; without it the login screen opens instead.
        adapter.setChilReplyOnItemClickListener { adapter, view, position ->
            if (BaseApplication.getInstance().isLogin) {
                when (view.id) {
                    // Opens the reply dialog in mode 2 with the parent reply id and this child's
                    // id. The parent id is 0 when the tagged item is not a CreatorReplyBean.
                    // reply() sends the child id as postReplyId when it is nonzero.
                    R.id.ll_reply_root -> {
                        Logs.loge("debug", "postReplyId:" + view.tag.toString().toInt())
                        val bean: PostReplyBean = adapter.data[position] as PostReplyBean
                        // the view tag holds the position of the parent reply in the fragment's list
                        CreatorReplayFragment.newInstance(
                            "说一说，与创作家交流育儿心得",
                            2,
                            if (this@CreatorDetailFragment.adapter.data[(view.tag.toString().toInt())] is CreatorReplyBean) {
                                (this@CreatorDetailFragment.adapter.data[(view.tag.toString().toInt())] as CreatorReplyBean).id
                            } else 0,
                            bean.id, ""
                        ).show(childFragmentManager, "creatorDetail")
                    }
                    // Likes the child reply but passes the parent's position from the tag. The
                    // parent row draws its children, so that is the row that gets redrawn.
                    R.id.tv_like_count -> {
                        val bean: PostReplyBean = adapter.data[position] as PostReplyBean
                        replyLike(bean, view.tag.toString().toInt())
                    }
                }
            } else {
                IntentHelper.showLoginActivity(context)
            }
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Opens the reply dialog in mode 2 aimed at this top-level reply, with 0 as the
                // child id, so the answer goes to the reply itself.
                R.id.tv_comment_count -> {
                    if (BaseApplication.getInstance().isLogin) {
                        val data = adapter.data[position] as CreatorReplyBean
                        CreatorReplayFragment.newInstance("说一说，与创作家交流育儿心得", 2, data.id, 0, "")
                            .show(childFragmentManager, "creatorDetail")
                    } else IntentHelper.showLoginActivity(context)
                }
                R.id.tv_like_count -> {
                    if (BaseApplication.getInstance().isLogin) {
                        val data = adapter.data[position] as CreatorReplyBean
                        replyLike(data, position)
                    } else IntentHelper.showLoginActivity(context)
                }
                // Deleting a top-level reply goes through a confirm dialog. On OK,
                // DeleteBookListener calls the two-argument deleteReply with this position.
                R.id.iv_delete -> {
                    val content = DialogContent()
                    content.title = "确认删除此条记录？"
                    content.content = ""
                    content.cancel = "再想想"
                    content.ok = "确认删除"
                    CommonDialogFragment.newInstance(content).setOnEnterListener(DeleteBookListener(this, adapter, position))
                        .show(childFragmentManager, "CommonDialogFragment")
                }
                // Sends the shelf request only while shelfAdd is false. After a success, further
                // taps send nothing.
                R.id.ll_add_shelf_btn -> {
                    if (BaseApplication.getInstance().isLogin) {
                        if (!(adapter.data[position] as CreatorBean).shelfAdd) {
                            addPreferBookShelf(position)
                        }
                    } else IntentHelper.showLoginActivity(context)
                }
                // An avatar tap on a top-level reply opens its comment detail with the reply id,
                // postId and type 2. On other item types it does nothing.
                R.id.iv_header -> if (adapter.data[position] is CreatorReplyBean) IntentHelper.showCommentDetailActivity(
                    context,
                    (adapter.data[position] as CreatorReplyBean).id,
                    postId,
                    2
                )
                // When the list starts with the video item, its timer is stopped before the host
                // pager moves on.
                R.id.rl_next_page -> {
                    if (adapter.data.isNotEmpty() && (adapter.data[0] is CreatorDetailVideoBean)) {
                        (adapter.data[0] as CreatorDetailVideoBean).stopTimer()
                    }
                    (activity as CreatorViewPagerActivity).showNext()
                }
                // Toggles the video control layer, except while mediaStatus is "isPrepare". This
                // reads index 0, where createWriteDetail puts the video item.
                R.id.fl_cover -> if ((adapter.data[0] is CreatorDetailVideoBean) && ((adapter.data[0] as CreatorDetailVideoBean).mediaStatus != "isPrepare")) {
                    view.findViewById<View>(R.id.fl_control_layer).visibility = if (view.findViewById<View>(R.id.fl_control_layer).isShown) View.GONE else View.VISIBLE
                }
                // Switches between "isPlaying" and "isPause". A selected button marks the paused
                // state. Any other status leaves the player unchanged.
                R.id.iv_video_play -> {
                    val bean = adapter.data[0]
                    if (bean is CreatorDetailVideoBean) {
                        if (bean.mediaStatus == "isPlaying") {
                            bean.mediaStatus = "isPause"
                            bean.mediaPlayer.pause()
                            view.isSelected = true
                        } else if (bean.mediaStatus == "isPause") {
                            bean.mediaStatus = "isPlaying"
                            bean.mediaPlayer.start()
                            view.isSelected = false
                        }
                    }
                }
                // The share icon inside an item starts playback of the video at this position
                // through the adapter.
                R.id.iv_share -> {
                    this@CreatorDetailFragment.adapter.playVideo(position)
                }
                // Opens the image preview with bean.context as the only image and 0 as the start
                // index.
                R.id.iv_creator_image -> {
                    val bean = adapter.data[position] as CreatorBean
                    IntentHelper.showImagePreviewActivity(this.context, mutableListOf(bean.context), 0)
                }
            }
        }

        // Uses the scroll position to stop the video, switch the cover style and show or clear the
        // bar title.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Running sum of -dy. After the list scrolls down 300 px it holds -300, and after
            // scrolling back up 100 px it holds -200.
            private var totalDy = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalDy += -dy
                // Stops the video once the net downward scroll since tracking began reaches the
                // screen width minus 20 px. On a 1080 px wide screen that is 1060 px. The check
                // repeats on each later scroll event.
                if (-totalDy >= (BaseActivity.screenWidth - 20)) {
                    adapter.stopVideo()
                }
                val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // In video mode the cover bar follows item 0. While the video row is the first
                // visible item, the bar uses the image style with no title and a dark status bar.
                // Otherwise it is white, with the post title and a light status bar.
                if (isVideo) {
                    activity?.runOnUiThread {
                        if (firstVisibleItemPosition == 0) {
                            // The title text doubles as the current state, so each switch runs
                            // once per crossing instead of on every scroll event.
                            if (requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_title).text != "") {
                                setCoverLayout(false)
                                requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_title).text = ""
                                QMUIStatusBarHelper.setStatusBarDarkMode(activity)
                            }
                        } else {
                            if (requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_title).text == "") {
                                setCoverLayout(true)
                                requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_title).text = createWriteDetailBean.createWritePostVo.title
                                QMUIStatusBarHelper.setStatusBarLightMode(activity)
                            }
                        }
                    }
                } else {
                    // Non-video mode: the header shows the post title once the list scrolls past
                    // item 0's title text, and clears it when scrolled back above. Checks run only
                    // while item 0 is the first visible item.
                    if (firstVisibleItemPosition == 0) {
                        val layout = recyclerView.layoutManager?.findViewByPosition(firstVisibleItemPosition)
                        if (layout is LinearLayout) {
                            // Measures once: when the first child of the item-0 LinearLayout is a
                            // CustomTextView, its bottom edge is stored as the title height.
                            if (layout.getChildAt(0) is com.ixtanex.kangarooread.components.CustomTextView && titleHeight == null) {
                                titleHeight = layout.getChildAt(0).bottom
                            }
                        }
                        if (titleHeight != null) {
                            // With position 0, getScrollYDistance equals -top of item 0. With
                            // titleHeight 120, the title appears once item 0's top reaches -120.
                            if (getScrollYDistance() >= titleHeight!!) {
                                if (requireView().findViewById<RelativeLayout>(R.id.header).findViewById<TextView>(R.id.tv_title).text == "") {
                                    requireView().findViewById<RelativeLayout>(R.id.header).findViewById<TextView>(R.id.tv_title).text = createWriteDetailBean.createWritePostVo.title
                                }
                            } else {
                                if (requireView().findViewById<RelativeLayout>(R.id.header).findViewById<TextView>(R.id.tv_title).text != "") {
                                    requireView().findViewById<RelativeLayout>(R.id.header).findViewById<TextView>(R.id.tv_title).text = ""
                                }
                            }
                        }
                    }
                }

            }

        })
    }

    override fun initData() {

    }

    /**
     * Reads the post id and the target reply id from the arguments before the base view is
     * created. With no arguments, both stay 0.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (null != arguments) {
            postId = arguments!!.getInt("id")
            topPostReplyId = arguments!!.getInt("id_")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    /**
     * Estimates the scroll offset as first visible position times that row's height, minus the
     * row's top. Example: position 0 with top -150 gives 150; position 2 with height 400 and top
     * -50 gives 850. A first visible row must exist, because its view is dereferenced with !!.
     */
    fun getScrollYDistance(): Int {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        val position = layoutManager.findFirstVisibleItemPosition()
        val firstVisiableChildView = layoutManager.findViewByPosition(position)
        val itemHeight = firstVisiableChildView!!.height
        return position * itemHeight - firstVisiableChildView.top
    }

    /**
     * Header bar for non-video posts. Back finishes the activity, and share and collect go to
     * onClick. The collect icon is yellow when collected and black otherwise. The title is placed
     * to the right of back.
     */
    private fun setActionBar() {
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<android.view.View>(R.id.iv_left_btn).setVisibility(View.VISIBLE)
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<android.view.View>(R.id.iv_left_btn).setOnClickListener { activity?.finish() }
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<android.widget.TextView>(R.id.iv_share_btn).visibility = View.VISIBLE
        // setCompoundDrawables draws with the bounds already set on the drawable, so bounds are
        // set to its minimum size first; without them the icon would not show at its size.
        val share_drawable = resources.getDrawable(R.mipmap.ic_get_detail_share)
        share_drawable.setBounds(0, 0, share_drawable.getMinimumWidth(), share_drawable.getMinimumHeight())
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<android.widget.TextView>(R.id.iv_share_btn).setCompoundDrawables(share_drawable, null, null, null)
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<android.widget.TextView>(R.id.iv_share_btn).setOnClickListener(this)
        val drawable = resources.getDrawable(if (createWriteDetailBean.haveCollected) R.mipmap.ic_collect_yellow else R.mipmap.ic_collect_black)
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<android.widget.TextView>(R.id.iv_collect_btn).setCompoundDrawables(drawable, null, null, null)
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<android.widget.TextView>(R.id.iv_collect_btn).setOnClickListener(this)
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<RelativeLayout>(R.id.header).findViewById(R.id.iv_title_bar))
        val params = requireView().findViewById<RelativeLayout>(R.id.header).findViewById<android.widget.TextView>(R.id.tv_title).layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_left_btn)
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<android.widget.TextView>(R.id.tv_title).layoutParams = params
    }

    /**
     * Cover bar for video posts. It is redrawn in full on each style change and records the style
     * in isBlack for later redraws.
     */
    private fun setCoverLayout(isBlack: Boolean) {
        this.isBlack = isBlack
        if (isBlack) {
            requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.view.View>(R.id.swipeBackLayout).setBackgroundColor(Color.WHITE)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.view.View>(R.id.swipeBackLayout).setBackgroundResource(R.mipmap.bg_cover)
        }
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.view.View>(R.id.iv_left_btn).setVisibility(View.VISIBLE)
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<ImageView>(R.id.ivLeft).setImageResource(if (isBlack) R.mipmap.ic_back_btn else R.mipmap.ic_left_arrow_white)
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.view.View>(R.id.iv_left_btn).setOnClickListener { activity?.finish() }
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.widget.TextView>(R.id.iv_share_btn).visibility = View.VISIBLE
        val share_drawable = resources.getDrawable(if (isBlack) R.mipmap.ic_get_detail_share else R.mipmap.ic_share_white_v2)
        share_drawable.setBounds(0, 0, share_drawable.getMinimumWidth(), share_drawable.getMinimumHeight())
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.widget.TextView>(R.id.iv_share_btn).setCompoundDrawables(share_drawable, null, null, null)
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.widget.TextView>(R.id.iv_share_btn).setOnClickListener(this)
        // Collected takes priority over style: the icon is yellow when collected, otherwise black
        // on the white style or white on the cover image.
        val drawable =
            resources.getDrawable(if (createWriteDetailBean.haveCollected) R.mipmap.ic_collect_yellow else if (isBlack) R.mipmap.ic_collect_black else R.mipmap.ic_collect_white)
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.widget.TextView>(R.id.iv_collect_btn).setCompoundDrawables(drawable, null, null, null)
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.widget.TextView>(R.id.iv_collect_btn).setOnClickListener(this)
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById(R.id.iv_title_bar))
        val params = requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.widget.TextView>(R.id.tv_title).layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_left_btn)
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<android.widget.TextView>(R.id.tv_title).layoutParams = params
    }

    /**
     * Fills the footer's like state and like and reply counts from the bean, and sends comment,
     * like and input taps to onClick. like() calls it again to show the new numbers.
     */
    private fun setFooter(pData: CreateWriteDetailBean) {
        requireView().findViewById<RelativeLayout>(R.id.footer).findViewById<android.view.View>(R.id.ll_comment).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.footer).findViewById<android.view.View>(R.id.ll_like).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.footer).findViewById<android.view.View>(R.id.ll_like).setSelected(pData.createWritePostVo.myLiked)
        requireView().findViewById<RelativeLayout>(R.id.footer).findViewById<android.widget.TextView>(R.id.tv_like).setText(pData.createWritePostVo.likeCount.toString())
        requireView().findViewById<RelativeLayout>(R.id.footer).findViewById<android.widget.TextView>(R.id.tv_comment).setText(pData.createWritePostVo.replyCount.toString())
        requireView().findViewById<RelativeLayout>(R.id.footer).findViewById<android.view.View>(R.id.tv_input).setOnClickListener(this)
    }


    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // pageNum is advanced before the request. A failed request steps it back, so the next
        // load-more asks for the same page again.
        pageNum++
        replyList()
    }

    /**
     * Confirm handler for deleting a child reply. On OK it reads the child's id from the child
     * list at position and the parent's list position from the view tag, then calls the
     * three-argument deleteReply. Weak references stop the dialog from keeping the view, fragment
     * or adapter alive, and a collected fragment turns OK into a no-op.
     */
    protected inner class DeleteReplyListener(view: View, creatorDetailFragment: CreatorDetailFragment, adapter: BaseQuickAdapter<*, *>, position: Int) :
        CommonDialogFragment.OnEnterListener {
        private var view: WeakReference<View>
        private var fragment: WeakReference<CreatorDetailFragment>
        private var adapter: WeakReference<BaseQuickAdapter<*, *>>
        private var position: Int

        override fun onClickCancel() {}

        override fun onClickOk() {
            fragment.get()?.deleteReply((adapter.get()!!.data[position] as PostReplyBean).id, position, view.get()!!.tag.toString().toInt())
        }

        init {
            this.view = WeakReference(view)
            fragment = WeakReference(creatorDetailFragment)
            this.adapter = WeakReference(adapter)
            this.position = position
        }
    }

    /**
     * Deletes a child reply, then updates its parent row at replyPosition. With more than two
     * children, the row shows only two, so the count drops by one and replySecondList reloads the
     * first two: a count of 5 becomes 4. With two or fewer, the child is removed locally and the
     * count drops, so 2 becomes 1.
     */
    fun deleteReply(childReplyId: Int, childReplyPosition: Int, replyPosition: Int) {
        if (null == activity) {
            return
        }
        showProgressDialog()
        RequestHelper.doBaseRequest(activity!!, 3, null, arrayOf(childReplyId.toString()), Urls.DELETE_CREATOR_REPLY, object :
            RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("已删除")
                val bean = adapter.data[replyPosition]
                if (bean is CreatorReplyBean) {
                    if (bean.postReplyCount > 2) {
                        bean.postReplyCount = if (bean.postReplyCount > 0) bean.postReplyCount - 1 else 0
                        replySecondList(bean.id, replyPosition)
                    } else {
                        if (bean.postReplyVos.size > childReplyPosition) {
                            bean.postReplyVos.removeAt(childReplyPosition)
                            bean.postReplyCount = if (bean.postReplyCount > 0) bean.postReplyCount - 1 else 0

                            // Adds headerLayoutCount because adapter positions count header views
                            // ahead of the data items.
                            adapter.notifyItemChanged(replyPosition + adapter.headerLayoutCount)
                            dismissProgressDialog()
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Deletes a top-level reply and removes its row. The footer comment count is set to the number
     * of CreatorReplyBean items still loaded, so 3 loaded becomes 2. hasComments is updated on
     * whichever footer item exists.
     */
    fun deleteReply(postReplyId: Int, position: Int) {
        if (null == activity) {
            return
        }
        showProgressDialog()
        RequestHelper.doBaseRequest(activity!!, 3, null, arrayOf(postReplyId.toString()), Urls.DELETE_CREATOR_REPLY, object :
            RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("已删除")
                dismissProgressDialog()
                adapter.remove(position)
                val list = adapter.data.filterIsInstance<CreatorReplyBean>()
                requireView().findViewById<RelativeLayout>(R.id.footer).findViewById<TextView>(R.id.tv_comment).text = list.size.toString()
                var footerA = adapter.data.find { it is CreatorDetailFooterABean }
                if (null != footerA) {
                    (footerA as CreatorDetailFooterABean).hasComments = list.isNotEmpty()
                    val index = adapter.data.indexOf(footerA)
                    if (index != -1) adapter.notifyItemChanged(index)
                }
                var footerB = adapter.data.find { it is CreatorDetailFooterBBean }
                if (null != footerB) {
                    (footerB as CreatorDetailFooterBBean).hasComments = list.isNotEmpty()
                    val index = adapter.data.indexOf(footerB)
                    if (index != -1) adapter.notifyItemChanged(index)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Runs only for logged-in users, so guests keep a null qrCode and the image share choice is
     * skipped. The scene is a semicolon-joined string holding postId and the user id; the path and
     * type 12 are sent as given.
     */
    private fun getQrCode() {
        if (null == activity) {
            return
        }
        if (BaseApplication.getInstance().isLogin) {
            val params = ArrayMap<String, Any>()
            params.put("path", "pages/fictionist-detail/index")
            params.put("scene", "a;" + postId.toString() + ";" + BaseApplication.getInstance().user_2.id.toString() + ";share")
            params.put("type", 12)
            RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
                override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                    if (null != pData) {
                        qrCode = pData.cdnUrl
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (null != resultStatus) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
        }
    }

    /**
     * Second half of the first load. It fetches the post and sets up the bars and footer for video
     * or non-video mode. It then builds the list in this order: the video item (video posts only),
     * the detail bean, the detail items, one footer item and the first reply page. Bar layouts are
     * installed only while their containers are empty, so a repeated call reuses them.
     */
    private fun createWriteDetail(replyList: List<CreatorReplyBean>) {
        if (null == activity) {
            return
        }
        val params = ArrayMap<String, Any>()
        params.put("postId", postId)
        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.SHOW_CREATE_WRITE_DETAIL, object :
            RequestHelper.OnDataBack<CreateWriteDetailBean> {
            override fun onData(pData: CreateWriteDetailBean?, hasMore: Boolean?, dataCount: String?) {
                skeletonScreen.hide()
                if (pData != null) {
                    createWriteDetailBean = pData
                    // An empty videoUrl marks a plain post.
                    isVideo = pData.createWritePostVo.videoUrl.isNotEmpty()
                    if (isVideo) {
                        if (requireView().findViewById<RelativeLayout>(R.id.coverLayout).childCount == 0) {
                            setCoverLayout(R.layout.activity_actionbar)
                        }
                        if (requireView().findViewById<RelativeLayout>(R.id.header).childCount == 0) {
                            // In video mode the header slot gets an empty layout, resized to
                            // screen width by status bar height, and the status bar turns dark.
                            setHeader(R.layout.empty_layout_0dp)
                            AppUtil.resizeView(requireView().findViewById<RelativeLayout>(R.id.header).findViewById(R.id.root), BaseActivity.screenWidth, BarUtils.getStatusBarHeight())
                            QMUIStatusBarHelper.setStatusBarDarkMode(activity)
                        }
                        setCoverLayout(false)
                    } else {
                        if (requireView().findViewById<RelativeLayout>(R.id.header).childCount == 0) {
                            setHeader(R.layout.activity_actionbar)
                        }
                        setActionBar()
                        QMUIStatusBarHelper.setStatusBarLightMode(activity)
                    }
                    if (requireView().findViewById<RelativeLayout>(R.id.footer).childCount == 0) {
                        setFooter(R.layout.footer_creator_detail_comment)
                    }
                    setFooter(pData)
                    // When logged in with abFlag 1 and at least one pushed item, the first pushed
                    // item's id is added to the host pager as another page.
                    if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.abFlag == 1 && pData.pushVo.isNotEmpty()) {
                        (activity as CreatorViewPagerActivity).addPager((pData.pushVo[0] as WriterPageBean).id)
                    }
                    val data = mutableListOf<MultiItemEntity>()
                    if (isVideo) data.add(CreatorDetailVideoBean(pData.createWritePostVo.videoUrl, pData.createWritePostVo.videoCoverUrl))
                    data.add(createWriteDetailBean)
                    data.addAll(pData.createWritePostDetailVo)
                    // Footer choice uses the same login and abFlag test. Footer A gets the first
                    // pushed title, or empty text when there is none. Footer B gets the whole push
                    // list. Both record whether any reply was loaded.
                    if (BaseApplication.getInstance().isLogin
                        && BaseApplication.getInstance().user_2.abFlag == 1
                    ) data.add(
                        CreatorDetailFooterABean(
                            if (pData.pushVo.isNotEmpty()) (pData.pushVo[0] as WriterPageBean).title else "",
                            replyList.isNotEmpty()
                        )
                    ) else data.add(
                        CreatorDetailFooterBBean(
                            if (pData.pushVo.isNotEmpty()) pData.pushVo else mutableListOf(),
                            replyList.isNotEmpty()
                        )
                    )
                    data.addAll(replyList)
                    adapter.setNewData(data)
                    // Jumps to the requested reply when it is in the first page. Video mode leaves
                    // 44 dp above it and switches the cover to the white titled style; non-video
                    // mode sets the header title.
                    if (topPostReplyId != 0) {
                        adapter.data.forEachIndexed { index: Int, multiItemEntity: MultiItemEntity ->
                            if (multiItemEntity is CreatorReplyBean) {
                                if ((multiItemEntity as CreatorReplyBean).id == topPostReplyId) {
                                    if (isVideo) {
                                        (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                            index,
                                            ConvertUtils.dp2px(44f)
                                        )
                                        if (requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_title).text == "") {
                                            setCoverLayout(true)
                                            requireView().findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.tv_title).text = createWriteDetailBean.createWritePostVo.title
                                        }
                                    } else {
                                        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(index)
                                        if (requireView().findViewById<RelativeLayout>(R.id.header).findViewById<TextView>(R.id.tv_title).text == "") {
                                            requireView().findViewById<RelativeLayout>(R.id.header).findViewById<TextView>(R.id.tv_title).text = createWriteDetailBean.createWritePostVo.title
                                        }
                                    }
                                }
                            }
                        }
                    }


                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                skeletonScreen.hide()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Toggles the post like. On success the local flag flips and the count moves by one, never
     * below 0: 5 becomes 6 on like, and 0 stays 0 on unlike. setFooter then redraws the footer.
     */
    private fun like() {
        if (null == activity) {
            return
        }
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params.put("postId", postId)
        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.LIKE_CREATE_POST, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                createWriteDetailBean.createWritePostVo.myLiked = !createWriteDetailBean.createWritePostVo.myLiked
                createWriteDetailBean.createWritePostVo.likeCount =
                    if (createWriteDetailBean.createWritePostVo.myLiked) createWriteDetailBean.createWritePostVo.likeCount + 1 else if (createWriteDetailBean.createWritePostVo.likeCount > 0) createWriteDetailBean.createWritePostVo.likeCount - 1 else 0
                setFooter(createWriteDetailBean)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Likes or unlikes a top-level or child reply; any other bean sends postReplyId 0. On success
     * it applies the same flip and count step as like() to the bean and redraws the row at
     * position.
     */
    private fun replyLike(bean: Any, position: Int) {
        if (null == activity) {
            return
        }
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params.put("postReplyId", if (bean is CreatorReplyBean) bean.id else if (bean is PostReplyBean) bean.id else 0)
        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.REPLY_LIKE, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (bean is CreatorReplyBean) {
                    bean.myLiked = !bean.myLiked
                    bean.postReplyLikeCount = if (bean.myLiked) bean.postReplyLikeCount + 1 else if (bean.postReplyLikeCount > 0) bean.postReplyLikeCount - 1 else 0
                } else if (bean is PostReplyBean) {
                    bean.myLiked = !bean.myLiked
                    bean.postReplyLikeCount = if (bean.myLiked) bean.postReplyLikeCount + 1 else if (bean.postReplyLikeCount > 0) bean.postReplyLikeCount - 1 else 0
                }
                adapter.notifyItemChanged(position)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * First load. It requests reply page 1, adding topPostReplyId when set, and hands the replies
     * to createWriteDetail, so the list is built once with the post and replies together. hasMore
     * from this page decides whether load-more stays enabled.
     */
    private fun replyFirstList() {
        if (null == activity) {
            return
        }
        // first access shows the skeleton
        skeletonScreen
        val params = ArrayMap<String, Any>()
        params.put("postId", postId)
        params.put("pageNum", 1)
        params.put("size", size)
        if (topPostReplyId != 0) {
            params.put("topPostReplyId", topPostReplyId)
        }
        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.REPLY_LIST, object : RequestHelper.OnDataBack<List<CreatorReplyBean>> {
            override fun onData(pData: List<CreatorReplyBean>?, hasMore: Boolean?, dataCount: String?) {
                if (null != pData) {
                    createWriteDetail(pData)
                    setHasMorePages(hasMore ?: false)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                skeletonScreen.hide()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Loads reply page pageNum. Page 1 sets the footer's hasComments, then replaces every item
     * from the first CreatorReplyBean onward, or appends when there is none. Later pages append.
     * Example: [detail, body, footer, r1, r2] with page 1 returning [r3] becomes [detail, body,
     * footer, r3].
     */
    private fun replyList() {
        if (null == activity) {
            return
        }
        val params = ArrayMap<String, Any>()
        params.put("postId", postId)
        params.put("pageNum", pageNum)
        params.put("size", size)
        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.REPLY_LIST, object : RequestHelper.OnDataBack<List<CreatorReplyBean>> {
            override fun onData(pData: List<CreatorReplyBean>?, hasMore: Boolean?, dataCount: String?) {
                if (null != pData) {
                    if (pageNum == 1) {
                        // Picks the footer item using the same login and abFlag test that
                        // createWriteDetail used to choose it.
                        var footerA = if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.abFlag == 1) {
                            adapter.data.find { it is CreatorDetailFooterABean }
                        } else {
                            adapter.data.find { it is CreatorDetailFooterBBean }
                        }
                        if (null != footerA) {
                            if (footerA is CreatorDetailFooterBBean) {
                                footerA.hasComments = pData.isNotEmpty()
                            } else if (footerA is CreatorDetailFooterABean) {
                                footerA.hasComments = pData.isNotEmpty()
                            }
                        }
                        var itemA = adapter.data.find { it is CreatorReplyBean }
                        val index = if (itemA != null) adapter.data.indexOf(itemA) else adapter.data.size
                        val list: MutableList<MultiItemEntity> = mutableListOf()
                        list.addAll(adapter.data.take(index))
                        list.addAll(pData)
                        adapter.setNewData(list)
                    } else {
                        adapter.addData(pData)
                    }
                    setHasMorePages(hasMore ?: false)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (pageNum > 1) pageNum--
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Posts a reply and adds one to the footer reply count. Type 1 is a top-level reply and
     * reloads reply page 1 to show it. Type 2 is sent with replyReplyId when nonzero, otherwise
     * postReplyId. It then finds the parent by postReplyId, adds one to its child count and
     * reloads its shown children.
     */
    private fun reply(content: String, replyType: Int, postReplyId: Int, replyReplyId: Int) {
        if (null == activity) {
            return
        }
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params.put("postId", postId)
        params.put("content", content)
        params.put("replyType", replyType)
        if (replyType == 2) {
            params.put("postReplyId", if (replyReplyId == 0) postReplyId else replyReplyId)
        }
        RequestHelper.doBaseRequest(activity!!, 1, params, null, Urls.REPLY, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (null != pData) {
                    AppUtil.showShort("发布成功")
                    createWriteDetailBean.createWritePostVo.replyCount++//更新帖子评论数目
                    requireView().findViewById<RelativeLayout>(R.id.footer).findViewById<android.widget.TextView>(R.id.tv_comment).setText(createWriteDetailBean.createWritePostVo.replyCount.toString())
                    if (replyType == 1) {
                        pageNum = 1
                        replyList()
                    } else {
                        Logs.loge("debug", "reply--postReplyId:$postReplyId")
                        var creatorReplyBean = adapter.data.filterIsInstance<CreatorReplyBean>().find { it.id == postReplyId }
                        Logs.loge("debug", "creatorReplyBean:$creatorReplyBean")
                        if (null != creatorReplyBean) {
                            val index = adapter.data.indexOf(creatorReplyBean)
                            Logs.loge("debug", "index:$index")
                            creatorReplyBean.postReplyCount++
                            //刷新
                            showProgressDialog()
                            replySecondList(creatorReplyBean.id, index)
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Fetches up to 50 children of a top-level reply, keeps only the first two on the bean and
     * redraws the row at position. The reply id is sent in the postId parameter.
     */
    private fun replySecondList(postReplyId: Int, position: Int) {
        if (null == activity) {
            return
        }
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params.put("pageNum", 1)
        params.put("size", 50)
        params.put("postId", postReplyId)
        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.SECOND_LIST, object : RequestHelper.OnDataBack<List<PostReplyBean>> {
            override fun onData(pData: List<PostReplyBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    val bean = adapter.data[position] as CreatorReplyBean
                    bean.postReplyVos = pData.take(2).toMutableList()
                    adapter.notifyItemChanged(position)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Adds the book of the CreatorBean at position to the preferred shelf; other item types send
     * nothing. On success shelfAdd becomes true and the row is redrawn.
     */
    private fun addPreferBookShelf(position: Int) {
        if (null == activity) {
            return
        }
        if (adapter.data[position] is CreatorBean) {
            val bean = adapter.data[position] as CreatorBean
            val params = ArrayMap<String, Any>()
            params.put("bookId", bean.bookId)
            RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.ADD_PREFER_BOKSHELF, object :
                RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    (adapter.data[position] as CreatorBean).shelfAdd = true
                    adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (null != resultStatus) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
        }
    }

    /**
     * Collects the post with type 2, then redraws whichever bar is active so the collect icon
     * turns yellow. Passing isBlack keeps the current cover style.
     */
    private fun collectBook() {
        if (null == activity) {
            return
        }
        val params = ArrayMap<String, Any>()
        params.put("id", postId)
        params.put("type", 2)
        showProgressDialog()
        RequestHelper.doBaseRequest(activity!!, 1, params, null, Urls.COLLECT_BOOK, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("已收藏")
                dismissProgressDialog()
                createWriteDetailBean.haveCollected = true
                if (isVideo) setCoverLayout(isBlack) else setActionBar()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Removes the collect with the same parameters. The icon goes back to black or white,
     * depending on the mode and style.
     */
    private fun cancelCollectBook() {
        if (null == activity) {
            return
        }
        val params = ArrayMap<String, Any>()
        params.put("id", postId)
        params.put("type", 2)
        showProgressDialog()
        RequestHelper.doBaseRequest(activity!!, 1, params, null, Urls.CANCEL_COLLECT_BOOK, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("已取消收藏")
                dismissProgressDialog()
                createWriteDetailBean.haveCollected = false
                if (isVideo) setCoverLayout(isBlack) else setActionBar()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (null != resultStatus) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Applies a like made on another screen. For a type 2 event on a top-level reply with this id,
     * commentReplyId 0 flips the reply itself; otherwise the matching shown child is flipped. The
     * return leaves the whole function after the first change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncCommentLikes(params: EventBusNotice.SyncCommentLikes) {
        adapter.data.forEachIndexed { index: Int, multiItemEntity: MultiItemEntity ->
            if (multiItemEntity is CreatorReplyBean) {
                if (params.id == multiItemEntity.id && params.type == 2) {
                    if (params.commentReplyId == 0) {
                        multiItemEntity.myLiked = !multiItemEntity.myLiked
                        multiItemEntity.postReplyLikeCount =
                            if (multiItemEntity.myLiked) multiItemEntity.postReplyLikeCount + 1 else if (multiItemEntity.postReplyLikeCount > 0) multiItemEntity.postReplyLikeCount - 1 else 0
                        adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                        return
                    }
                    val postReplyBean = multiItemEntity.postReplyVos.find { it.id == params.commentReplyId }
                    if (null != postReplyBean) {
                        postReplyBean.myLiked = !postReplyBean.myLiked
                        postReplyBean.postReplyLikeCount =
                            if (postReplyBean.myLiked) postReplyBean.postReplyLikeCount + 1 else if (postReplyBean.postReplyLikeCount > 0) postReplyBean.postReplyLikeCount - 1 else 0
                        adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                        return
                    }
                }
            }
        }
    }

    /**
     * Applies a deletion made on another screen, for type 2 events. When commentReplyId is 0, the
     * top-level reply is removed and the footer count and footers are updated as in the
     * two-argument deleteReply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeleteComment(params: EventBusNotice.SyncDeleteComment) {
        adapter.data.forEachIndexed { index: Int, multiItemEntity: MultiItemEntity ->
            if (multiItemEntity is CreatorReplyBean) {
                if (params.id == multiItemEntity.id && params.type == 2) {
                    if (params.commentReplyId == 0) {//主评
                        adapter.remove(index)//已删除
                        var list = adapter.data.filterIsInstance<CreatorReplyBean>()//主评的数目
                        requireView().findViewById<RelativeLayout>(R.id.footer).findViewById<TextView>(R.id.tv_comment).text = list.size.toString()
                        var footerA = adapter.data.find { it is CreatorDetailFooterABean }
                        if (null != footerA) {
                            (footerA as CreatorDetailFooterABean).hasComments = list.isNotEmpty()
                            val index = adapter.data.indexOf(footerA)
                            if (index != -1) adapter.notifyItemChanged(index)
                        }
                        var footerB = adapter.data.find { it is CreatorDetailFooterBBean }
                        if (null != footerB) {
                            (footerB as CreatorDetailFooterBBean).hasComments = list.isNotEmpty()
                            if (adapter.data.indexOf(footerB) != -1) adapter.notifyItemChanged(adapter.data.indexOf(footerB))
                        }
                        // the list was modified, so the iteration must stop here
                        return
                    }
                    // Follows the same rule as the three-argument deleteReply. With two or fewer
                    // children the child is removed locally; otherwise the count drops and the two
                    // shown children are reloaded.
                    if (multiItemEntity.postReplyCount <= 2) {
                        val postReplyBean = multiItemEntity.postReplyVos.find { it.id == params.commentReplyId }
                        if (null != postReplyBean) {
                            val index2 = multiItemEntity.postReplyVos.indexOf(postReplyBean)
                            if (index2 != -1 && multiItemEntity.postReplyVos.size > index2) {
                                multiItemEntity.postReplyVos.removeAt(index2)
                                multiItemEntity.postReplyCount = if (multiItemEntity.postReplyCount > 0) multiItemEntity.postReplyCount - 1 else 0
                                adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                            }
                        }
                    } else {
                        multiItemEntity.postReplyCount = if (multiItemEntity.postReplyCount > 0) multiItemEntity.postReplyCount - 1 else 0
                        replySecondList(multiItemEntity.id, index)
                    }
                }
            }
        }
    }

    /**
     * Stops the video when leaving the screen and releases it on destroy, in both cases only when
     * the list starts with the video item.
     */
    override fun onStop() {
        super.onStop()
        if (adapter.data.isNotEmpty() && adapter.data[0] is CreatorDetailVideoBean) {
            adapter.stopVideo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adapter.data.isNotEmpty() && adapter.data[0] is CreatorDetailVideoBean) {
            adapter.releaseVideo()
        }
    }

    /**
     * Bar and footer taps registered with setOnClickListener(this) arrive here, after the base
     * handler has run.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        if (null != view) {
            when (view.id) {
                R.id.iv_share_btn -> {
                    if (null != context && null != activity) {
                        if (BaseApplication.getInstance().isLogin) {
                            // Choice 0 shares through Share2WX with the post image, title and
                            // content, and a path carrying postId and the sharer's id. Choice 1
                            // shares three images: the QR code, the post image and the author
                            // avatar.
                            val popup = SharePopup(context!!, object : OnItemClickListener {
                                override fun OnItemClick(position: Int) {
                                    when (position) {
                                        0 -> {
                                            Share2WX.Builder().apply {
                                                mActivity = WeakReference(activity!!)
                                                thumb = createWriteDetailBean.createWritePostVo.imageUrls
                                                title = createWriteDetailBean.createWritePostVo.title
                                                description = createWriteDetailBean.createWritePostVo.content
                                                path = "pages/fictionist-detail/index?id=" + postId + "&source=share&shareId=" + BaseApplication.getInstance().user_2.id
                                            }.build().share()
                                        }
                                        1 -> {
                                            // Without a QR code, this returns from OnItemClick and
                                            // nothing is shown.
                                            if (TextUtils.isEmpty(qrCode)) return
                                            showProgressDialog()
                                            val imageBeans = mutableListOf(
                                                ImageBean(qrCode!!)
                                                , ImageBean(createWriteDetailBean.createWritePostVo.imageUrls),
                                                ImageBean(createWriteDetailBean.createWritePostVo.userAvator)
                                            )
                                            // shareImages runs in a coroutine on Dispatchers.IO,
                                            // off the main thread.
                                            val scope = CoroutineScope(Dispatchers.IO)
                                            scope.launch { this@CreatorDetailFragment.shareImages(imageBeans) }
                                        }
                                    }
                                }

                            })
                            popup.showPopupWindow()
                        } else IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.iv_collect_btn -> {
                    if (null != context && null != activity) {
                        if (BaseApplication.getInstance().isLogin) {
                            // Chooses between collect and uncollect from the current haveCollected
                            // value.
                            if (createWriteDetailBean.haveCollected) cancelCollectBook() else collectBook()
                        } else IntentHelper.showLoginActivity(context)
                    }
                }
                R.id.tv_input -> {
                    if (BaseApplication.getInstance().isLogin) {
                        CreatorReplayFragment.newInstance("说一说，与创作家交流育儿心得", 1, 0, 0, "").show(childFragmentManager, "creatorDetail")
                    } else IntentHelper.showLoginActivity(context)
                }
                // Scrolls to the first loaded reply, leaving 88 dp above it in video mode and 44
                // dp otherwise. When no reply is loaded, nothing moves.
                R.id.ll_comment -> {
                    var itemA = adapter.data.find { it is CreatorReplyBean }
                    if (null != itemA) {
                        val index = adapter.data.indexOf(itemA)
                        if (index != -1) (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            index,
                            ConvertUtils.dp2px(if (isVideo) 88f else 44f)
                        )
                    }
                }
                R.id.ll_like -> {
                    if (BaseApplication.getInstance().isLogin) {
                        like()
                    } else {
                        IntentHelper.showLoginActivity(context)
                    }
                }
            }
        }
    }

    /**
     * Entry point for reply text. Null is dropped; any other text goes to reply with the type and
     * ids unchanged.
     */
    fun onEnterText(text: String?, type: Int, postReplyId: Int, id_: Int) {
        if (null != text) {
            reply(text, type, postReplyId, id_)
        }
    }

    /**
     * Confirm handler for deleting a top-level reply. On OK it reads the reply id at position and
     * calls the two-argument deleteReply. It uses weak references the same way DeleteReplyListener
     * does.
     */
    protected inner class DeleteBookListener(creatorDetailFragment: CreatorDetailFragment, adapter: BaseQuickAdapter<*, *>, position: Int) :
        CommonDialogFragment.OnEnterListener {
        private var fragment: WeakReference<CreatorDetailFragment>
        private var adapter: WeakReference<BaseQuickAdapter<*, *>>
        private var position: Int

        override fun onClickCancel() {}

        override fun onClickOk() {
            fragment.get()?.deleteReply((adapter.get()!!.data[position] as CreatorReplyBean).id, position)
        }

        init {
            fragment = WeakReference(creatorDetailFragment)
            this.adapter = WeakReference(adapter)
            this.position = position
        }
    }
}
