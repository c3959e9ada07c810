/*
 * Binds every row of a creator post screen (thought-question parts, the post header, footers,
 * comments, replies and one inline video) from a single mixed item list, and drives playback of
 * that video. convert first checks the item's class; only CreatorBean rows are further split by
 * view type, while every other bean class maps to one layout of its own. Nested RecyclerViews for
 * books, more posts and replies get fresh adapters on every bind, and the stored child listeners
 * are copied onto them then. Video playback runs through playVideo, the player callbacks and
 * stopVideo/releaseVideo, which share the string state in CreatorDetailVideoBean.mediaStatus and
 * find the row's views through the injected layoutManager.
 */
package com.ixtanex.kangarooread.creator.adapter

import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.creator.entity.CreateWriteDetailBean
import com.ixtanex.kangarooread.creator.entity.CreatorBean
import com.ixtanex.kangarooread.creator.entity.CreatorDetailFooterABean
import com.ixtanex.kangarooread.creator.entity.CreatorDetailFooterBBean
import com.ixtanex.kangarooread.creator.entity.CreatorDetailVideoBean
import com.ixtanex.kangarooread.creator.entity.CreatorReplyBean
import com.ixtanex.kangarooread.creator.entity.PostReplyBean
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.CenterAlignImageSpan
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemV2Decoration
import com.ixtanex.kangarooread.utils.fresco.showImage

/**
 * 创作者内容及详情页每个item的具体填充
 */
class CreatorAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(ArrayList()),
        IPlayer.OnPreparedListener, IPlayer.OnCompletionListener, IPlayer.OnRenderingStartListener, IPlayer.OnInfoListener {
    /**
     * View-type ids returned by each item's itemType; they must match the keys registered in init.
     * The values are not contiguous (no 6), and new types need both a constant here and an
     * addItemType call.
     */
    companion object {
        internal const val MAIN_TITLE = 1        // 思考题主标题
        internal const val SUB_TITLE = 2         // 思考题副标题
        internal const val CONTENT = 3           // 思考题内容内容
        internal const val CONTENT_IMAGE = 4     // 思考题图片
        internal const val BOOK_ITEM = 5         // 思考题书籍
        internal const val HEADER_CREATOR_DETAIL = 8     // 创作者评论头部
        internal const val FOOTER_CREATOR_DETAIL = 9     // 创作者评论底部
        internal const val FOOTER_CREATOR_DETAIL_B = 11     // 创作者底部B
        internal const val ITEM_COMMENT = 10     // 创作者评论
        internal const val ITEM_VIDEO = 7     // 创作者详情video
        internal const val ITEM_REPLY = 12     // 创作者评论回复
    }

    init {
        // Registers one layout per view type; the base adapter inflates the registered layout for
        // each row's itemType, so an unregistered type has no layout to inflate.
        addItemType(MAIN_TITLE, R.layout.item_creator_main_title) // 设置每项对应的布局
        addItemType(SUB_TITLE, R.layout.item_creator_sub_title) // 设置每项对应的布局
        addItemType(CONTENT, R.layout.item_creator_content)
        addItemType(CONTENT_IMAGE, R.layout.item_creator_image)
        addItemType(BOOK_ITEM, R.layout.item_creator_book)

        addItemType(HEADER_CREATOR_DETAIL, R.layout.header_creator_detail)
        addItemType(FOOTER_CREATOR_DETAIL, R.layout.footer_creator_detail)
        addItemType(FOOTER_CREATOR_DETAIL_B, R.layout.footer_creator_detail_b)
        addItemType(ITEM_COMMENT, R.layout.item_creator_detail_comment)
        addItemType(ITEM_VIDEO, R.layout.item_creator_detail_video)
        // Replies reuse the comment layout, which is why the PostReplyBean branch of convert hides
        // the comment-only views rather than using a layout of its own.
        addItemType(ITEM_REPLY, R.layout.item_creator_detail_comment)


        // Handles whole-row clicks, but only for CreatorBean rows of type BOOK_ITEM; every other
        // row ignores the click here and relies on child-view click ids registered in convert.
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            // 书籍点击进入书籍详情页，未登录时进入登录页
            if (adapter.data[position] is CreatorBean){
                if ((adapter.data[position] as CreatorBean).itemType == BOOK_ITEM) {
                    if (BaseApplication.getInstance().isLogin) {
                        IntentHelper.showBookDetailActivity(mContext, (adapter.data[position] as CreatorBean).bookId)
                    } else {
                        IntentHelper.showLoginActivity(mContext)
                    }
                }
            }
        }
    }

    /**
     * The three listeners below are not used directly by this adapter; convert copies them onto
     * the nested adapters it creates, so they must be set before rows are bound, or the nested
     * lists built earlier stay without them until rebound.
     */
    private var childReplyClickListener: BaseQuickAdapter.OnItemChildClickListener? = null
    private var childReplyLongClickListener: BaseQuickAdapter.OnItemChildLongClickListener? = null
    private var morePushClickListener: BaseQuickAdapter.OnItemClickListener? = null

    /**
     * Needed by playVideo and the player callbacks to reach the video row's views through
     * findViewByPosition; while it is null those methods skip all view changes but still drive the
     * player. The JvmName keeps the generated property setter from clashing on the JVM with the
     * explicit setLayoutManager function at the end of the class.
     */
    @set:JvmName("assignLayoutManager") var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * 填充每项的具体内容
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        // Dispatch is by the item's Kotlin class first; a CreatorBean whose itemType is not one of
        // the five handled types binds nothing.
        if (item != null) {
            if (item is CreatorBean) {
                when (helper.itemViewType) {
                    MAIN_TITLE -> {
                        helper.setText(R.id.tv_main_title, item.context)
                    }
                    SUB_TITLE -> {
                        helper.setText(R.id.tv_sub_title, item.context)
                    }
                    CONTENT -> {
                        // The escaped "$b$" marker in the text is turned into two full-width
                        // spaces, giving paragraph indents; "a$b$c" becomes "a" + two full-width
                        // spaces + "c".
                        helper.setText(R.id.tv_content, item.context.replace("\$b\$", "　　"))
                    }
                    CONTENT_IMAGE -> {
                        val ivContent = helper.getView<SimpleDraweeView>(R.id.sd_img)
                        // Image width is the screen width minus 30dp, presumably the row's
                        // horizontal padding; clicks on the image reach the adapter's child-click
                        // listener.
                        showImage(ivContent, item.context, BaseActivity.screenWidth - ConvertUtils.dp2px(30f))
                        helper.addOnClickListener(R.id.sd_img)
                    }
                    BOOK_ITEM -> {
                        // setGone shows a view when its flag is true, so the add-to-shelf button
                        // appears only when shelfAdd is false and the "added" label only when it
                        // is true; the age tag shows only when non-empty.
                        helper.getView<SimpleDraweeView>(R.id.cover).setImageURI(item.coverPicture)
                        helper.setText(R.id.book_name, item.saleTitle)
                                .setGone(R.id.tv_book_tag, item.ageTag.isNotEmpty())
                                .setText(R.id.tv_book_tag, item.ageTag)
                                .setText(R.id.tv_author, item.author)
                                .setGone(R.id.tv_unadd_shelf, item.shelfAdd)
                                .setGone(R.id.ll_add_shelf_btn, !item.shelfAdd)
                                .setText(R.id.tv_recommend_reason, item.recommendReason)
                                .addOnClickListener(R.id.ll_add_shelf_btn)
                    }
                }
            }else if(item is CreateWriteDetailBean) {
                // Header branch for the post detail; the three labels are drawn in fake bold
                // through their Paint rather than through the layout.
                helper.getView<TextView>(R.id.tv_header_title).paint.isFakeBoldText = true
                helper.getView<TextView>(R.id.tv_header_content_des).paint.isFakeBoldText = true
                helper.getView<TextView>(R.id.sd_user_name).paint.isFakeBoldText = true
                helper.getView<SimpleDraweeView>(R.id.sd_user_avatar).setImageURI(item.createWriteVo.userAvator)
                // Counts pass through AppUtil.formatNum and get a suffix; the creator badge picks
                // one of four icons, with any level other than 1, 2 or 3 (including 0 or
                // negatives) getting the fourth. The used-books title and strip appear only when
                // more than one detail entry has type 5, so a single book shows neither.
                helper.setText(R.id.tv_header_pv_count, AppUtil.formatNum((item as CreateWriteDetailBean).createWritePostVo.pv.toString(),false)+"人看过")
                        .setText(R.id.tv_header_title, item.createWritePostVo.title)
                        .setText(R.id.tv_header_post_time, DateUtils.getDate2String(item.createWritePostVo.publicTime, "yyyy-MM-dd"))
                        .setText(R.id.tv_header_like_count, AppUtil.formatNum((item as CreateWriteDetailBean).createWritePostVo.likeCount.toString(),false)+"人喜欢")
                        .setText(R.id.tv_header_content, item.createWritePostVo.content)
                        .setText(R.id.sd_user_name, item.createWriteVo.userShowName)
                        .setImageResource(R.id.iv_tag, when {
                            item.createWriteVo.level == 1 -> R.mipmap.ic_junior_creator
                            item.createWriteVo.level == 2 -> R.mipmap.ic_super_creator
                            item.createWriteVo.level == 3 -> R.mipmap.ic_creator_3
                            else -> R.mipmap.ic_creator_4
                        })
                        .setGone(R.id.tv_books_title,(item as CreateWriteDetailBean).createWritePostDetailVo.filter { it ->  it.type ==5}.size >1)
                        .setGone(R.id.rv_used_books,(item as CreateWriteDetailBean).createWritePostDetailVo.filter { it->it.type==5 }.size >1)
                        .setOnClickListener(R.id.rl_writer_title){
                            // Tapping the writer title row opens that creator's home page by
                            // userId.
                            IntentHelper.showUserHomeV2Activity(mContext,(item as CreateWriteDetailBean).createWriteVo.userId)
                        }

                // This view holder may be recycled, so the layout manager is created only once and
                // the spacing decoration added only while none exists; without the count check
                // each rebind would stack another decoration and widen the gaps.
                val rvUsedBooks = helper.getView<RecyclerView>(R.id.rv_used_books)
                if (rvUsedBooks.layoutManager == null) {
                    rvUsedBooks.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                }
                if (rvUsedBooks.itemDecorationCount == 0) {
                    rvUsedBooks.addItemDecoration(HorizonLinearItemV2Decoration(ConvertUtils.dp2px(16f), ConvertUtils.dp2px(23f)))
                }

                // The horizontal book strip is rebuilt from the detail entries of type 5 on every
                // bind.
                rvUsedBooks.adapter = CreatorBookAdapter(item.createWritePostDetailVo.filter { it.type ==5 }.toMutableList())
                // Shows one slogan label per title, capped at three: sizes 1 and 2 fill that many
                // labels, empty hides all three, and any larger list shows only its first three
                // entries (five titles show titles 0 to 2).
                when {
                    item.createWriteVo.titleList.size == 1 -> {
                        helper.getView<TextView>(R.id.tv_first_slogan).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tv_first_slogan).text = item.createWriteVo.titleList[0]
                        helper.getView<TextView>(R.id.tv_second_slogan).visibility = View.GONE
                        helper.getView<TextView>(R.id.tv_third_slogan).visibility = View.GONE
                    }
                    item.createWriteVo.titleList.size == 2 -> {
                        helper.getView<TextView>(R.id.tv_first_slogan).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tv_first_slogan).text = item.createWriteVo.titleList[0]
                        helper.getView<TextView>(R.id.tv_second_slogan).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tv_second_slogan).text = item.createWriteVo.titleList[1]
                        helper.getView<TextView>(R.id.tv_third_slogan).visibility = View.GONE
                    }
                    item.createWriteVo.titleList.isEmpty() -> {
                        helper.getView<TextView>(R.id.tv_first_slogan).visibility = View.GONE
                        helper.getView<TextView>(R.id.tv_second_slogan).visibility = View.GONE
                        helper.getView<TextView>(R.id.tv_third_slogan).visibility = View.GONE
                    }
                    else -> {
                        helper.getView<TextView>(R.id.tv_first_slogan).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tv_first_slogan).text = item.createWriteVo.titleList[0]
                        helper.getView<TextView>(R.id.tv_second_slogan).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tv_second_slogan).text = item.createWriteVo.titleList[1]
                        helper.getView<TextView>(R.id.tv_third_slogan).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tv_third_slogan).text = item.createWriteVo.titleList[2]
                    }
                }
            }else if (item is CreatorDetailFooterABean) {
                // Footer A: the next-page row appears only when the title is non-empty, and its
                // clicks go to the child-click listener; the "no comment" hint shows when
                // hasComments is false.
                helper.setText(R.id.tv_post_title, item.title)
                        .setGone(R.id.tv_no_comment, !item.hasComments)
                        .setGone(R.id.rl_next_page, item.title.isNotEmpty())
                        .addOnClickListener(R.id.rl_next_page)
            } else if (item is CreatorDetailFooterBBean) {
                // Footer B shows the more-posts block only when pushVo has entries; its list gets
                // a new vertical layout manager and adapter on every bind.
                helper.setGone(R.id.tv_no_comment, !item.hasComments)
                        .setGone(R.id.ll_more_posts, !item.pushVo.isEmpty())

                helper.getView<RecyclerView>(R.id.rv_more_posts).layoutManager = LinearLayoutManager(mContext)
                helper.getView<RecyclerView>(R.id.rv_more_posts).adapter = object :CommonAdapter<WriterPageBean>(R.layout.item_creator,item.pushVo){
                    // Binds one suggested post; the cover uses videoCoverUrl when non-empty and
                    // falls back to imageUrls otherwise.
                    override fun convert(helper: BaseViewHolder, item: WriterPageBean?) {
                        if (item != null) {
                            helper.getView<SimpleDraweeView>(R.id.iv_avatar).setImageURI(item.userAvator)
                            helper.getView<SimpleDraweeView>(R.id.sd_img).setImageURI(if(item.videoCoverUrl.isNotEmpty()) item.videoCoverUrl else item.imageUrls)
                            // The divider is hidden only on the last row: with three posts and no
                            // header, adapter positions 0 and 1 keep it and position 2 loses it.
                            // The author tag shows only the part of userTitle before the first
                            // comma, and the play badge shows only for posts with a video URL.
                            helper.setText(R.id.tv_title, item.title)
                                    .setText(R.id.tv_author_name, item.userShowName)
                                    .setText(R.id.tv_like_count, AppUtil.formatNum(item.pv.toString(),false)+"人看过")
                                    .setGone(R.id.line, helper.adapterPosition - headerLayoutCount != data.size - 1)
                                    .setText(R.id.tv_author_tag, item.userTitle.split(",")[0])
                                    .setGone(R.id.iv_paly,item.videoUrl.isNotEmpty())
                            // For video posts this replaces the plain title just set with a
                            // spanned one that starts with the video icon.
                            if(item.videoUrl.isNotEmpty()) setVideoIcon(helper.getView<TextView>(R.id.tv_title),item.title)
                        }
                    }
                }

                // Copies the stored more-posts click listener onto the freshly built nested
                // adapter; without this the nested rows would not respond to taps.
                if(morePushClickListener!=null){
                    (helper.getView<RecyclerView>(R.id.rv_more_posts).adapter as CommonAdapter<*>).setOnItemClickListener(morePushClickListener)
                }




            }else if (item is CreatorDetailVideoBean){
                // The thumbnail, play button and cover frame only register child-click ids here;
                // starting playback is left to whoever handles those clicks, typically through
                // playVideo.
                helper.getView<SimpleDraweeView>(R.id.iv_thumbnail).setImageURI(item.videoCoverUrl)
                helper.addOnClickListener(R.id.iv_thumbnail).addOnClickListener(R.id.fl_play).addOnClickListener(R.id.fl_cover)
                // Only the end of a drag matters: the seek bar's progress is in the same units as
                // the player position, since onRenderingStart sets its max to the duration and
                // onInfo feeds it the current position.
                helper.getView<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    // 拖动结束后跳转到对应的播放位置
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        if (seekBar != null) {
                            item.mediaPlayer.seekTo(seekBar.progress.toLong())
                        }
                    }
                })
            }else if (item is CreatorReplyBean) {
                // The selected state drives the like icon and the expand link's look through the
                // views' state drawables.
                helper.getView<View>(R.id.tv_like_count).isSelected = item.myLiked
                helper.getView<View>(R.id.tv_all_reply).isSelected = item.showMore
                // Comments without an avatar URL fall back to a local placeholder image instead of
                // loading an empty URI.
                if (item.accountAvatar.isEmpty())
                    helper.getView<SimpleDraweeView>(R.id.iv_reply_avatar).setActualImageResource(R.mipmap.no_data) else
                    helper.getView<SimpleDraweeView>(R.id.iv_reply_avatar).setImageURI(item.accountAvatar)
                // The delete icon shows only on the viewer's own comments (ownFlag), and the reply
                // block only when there are replies. The "共N条回复>" link appears only when more than
                // two replies exist, e.g. a count of 5 shows two replies plus "共5条回复>".
                helper.setText(R.id.tv_nickname_all, item.accountNickname)
                        .setText(R.id.tv_content, item.content)
                        .setText(R.id.tv_post_date, item.time)
                        .setText(R.id.tv_comment_count, item.postReplyCount.toString())
                        .setText(R.id.tv_like_count, item.postReplyLikeCount.toString())
                        .setGone(R.id.ll_reply_list, item.postReplyVos.isNotEmpty())
                        .setGone(R.id.tv_all_reply, item.postReplyCount > 2)
                        .setText(R.id.tv_all_reply, "共" + item.postReplyCount + "条回复>")
                        .addOnClickListener(R.id.tv_comment_count)
                        .addOnClickListener(R.id.tv_like_count)
                        .addOnClickListener(R.id.tv_all_reply)
                        .addOnClickListener(R.id.iv_delete)
                        .setGone(R.id.iv_delete,item.ownFlag)
                // The reply list gets a new layout manager and adapter on every bind. When
                // showMore is false only the first two replies are handed to it; take(2) on a
                // shorter list just returns all of it.
                with(helper.getView<RecyclerView>(R.id.rv_list)) {
                    layoutManager = LinearLayoutManager(mContext)
                }
                // 未展开时只显示前两条回复
                helper.getView<RecyclerView>(R.id.rv_list).adapter = object : CommonAdapter<PostReplyBean>(R.layout.item_creator_reply, if (item.showMore) item.postReplyVos else item.postReplyVos.take(2)) {
                    // A tap on a reply row is reported as a child click on ll_reply_root of the
                    // nested adapter, which is why the stored child listeners below are attached
                    // to it.
                    override fun convert(replyHelper: BaseViewHolder, reply: PostReplyBean?) {
                        if (reply != null) {
                            replyHelper.setText(R.id.tv_nickname, reply.accountNickname)
                                    .setText(R.id.tv_content, reply.content)
                                    .addOnClickListener(R.id.ll_reply_root)
                        }
                    }
                }

                // Both nested listeners are optional; when unset, reply rows register click ids
                // but nothing receives them.
                if (childReplyClickListener != null) {
                    (helper.getView<RecyclerView>(R.id.rv_list).adapter as CommonAdapter<*>).setOnItemChildClickListener(childReplyClickListener)
                }

                if (childReplyLongClickListener != null) {
                    (helper.getView<RecyclerView>(R.id.rv_list).adapter as CommonAdapter<*>).setOnItemChildLongClickListener(childReplyLongClickListener)
                }




            }else if (item is PostReplyBean){
                // Standalone reply rows reuse the comment layout, so the nested list, delete icon
                // and comment count are hidden or blanked. When replyAccountNickname is empty only
                // tv_nickname_all is shown; otherwise the "name, reply text, reply-to name" trio
                // is shown instead. createTime is formatted to minute precision.
                helper.getView<View>(R.id.tv_like_count).isSelected = item.myLiked
                if (item.accountAvatar.isEmpty())
                    helper.getView<SimpleDraweeView>(R.id.iv_reply_avatar).setActualImageResource(R.mipmap.no_data) else
                    helper.getView<SimpleDraweeView>(R.id.iv_reply_avatar).setImageURI(item.accountAvatar)
                helper.setGone(R.id.ll_reply_list, false)
                        .setText(R.id.tv_nickname, item.accountNickname)
                        .setText(R.id.tv_content, item.content)
                        .setText(R.id.tv_post_date,DateUtils.getDate2String(item.createTime.toLong(),"yyyy-MM-dd HH:mm"))
                        .setText(R.id.tv_comment_count, "")
                        .setText(R.id.tv_like_count, item.postReplyLikeCount.toString())
                        .setGone(R.id.iv_delete, false)
                        .setText(R.id.tv_nickname_all,item.accountNickname)
                        .setText(R.id.tv_reply_nickname, item.replyAccountNickname)
                        .setGone(R.id.tv_nickname_all, item.replyAccountNickname.isEmpty())
                        .setGone(R.id.tv_nickname, item.replyAccountNickname.isNotEmpty())
                        .setGone(R.id.tv_reply_text, item.replyAccountNickname.isNotEmpty())
                        .setGone(R.id.tv_reply_nickname, item.replyAccountNickname.isNotEmpty())
                        .addOnClickListener(R.id.tv_comment_count)
                        .addOnClickListener(R.id.tv_like_count)
                        .addOnClickListener(R.id.ll_reply_root)
            }
        }
    }

    /**
     * Prefixes two spaces and lays an icon span over the first one, so the icon replaces that
     * space and the second space separates it from the title. The drawable bounds must be set to
     * its intrinsic size or the span draws nothing visible.
     */
    private fun setVideoIcon(view: TextView, title:String) {
        val spannableString = SpannableString("  " + title)
        val drawable = mContext.resources.getDrawable(R.mipmap.icon_video)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight) //设置边界
        val imageSpan = CenterAlignImageSpan(drawable)//图片居中显示
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        view.text = spannableString
    }

    /**
     * Starts playback of the video row at the given position; rows of any other class are ignored.
     * The view changes run only when the layout manager is set and the row is on screen, while the
     * player is set up either way.
     */
    fun playVideo(position: Int) {
        val item = data[position] as? CreatorDetailVideoBean
        if(item != null){
            // Enlarges the cover frame to a square of screen width and hides the thumbnail and
            // play icon so the video surface shows through.
            if (layoutManager?.findViewByPosition(position) != null) {
                val finderView = layoutManager?.findViewByPosition(position)
                val bgLayout = finderView!!.findViewById<View>(R.id.fl_cover)
                AppUtil.resizeView(bgLayout, BaseActivity.screenWidth, BaseActivity.screenWidth)
                finderView.findViewById<View>(R.id.iv_thumbnail).visibility = View.GONE
                finderView.findViewById<View>(R.id.iv_play).visibility = View.GONE

                // The code treats four children in the cover frame as "no surface yet" and five as
                // "surface attached"; adding at index 0 puts the surface below the other children,
                // and the count check stops a second play from adding it twice.
                if(finderView.findViewById<FrameLayout>(R.id.fl_cover).childCount ==4){
                    Logs.loge("debug","add video")
                    finderView.findViewById<FrameLayout>(R.id.fl_cover).addView(item.surfaceView ,0)
                }
                finderView.findViewById<View>(R.id.pb_loading).visibility = View.VISIBLE
            }

            // Points the item's own player at its URL; the adapter registers itself for all four
            // callbacks, so every CreatorDetailVideoBean player reports back to the same handlers.
            val urlSource = UrlSource()
            urlSource.setUri(item.videoUrl)
            item.mediaPlayer.setDataSource(urlSource)

            // The status is set to "isPrepare" at once; onPrepared starts playback only while it
            // still reads that, so a release before preparation finishes keeps the video from
            // starting.
            item.mediaPlayer.prepare()
            item.mediaPlayer.setOnRenderingStartListener(this@CreatorAdapter)
            item.mediaPlayer.setOnInfoListener(this@CreatorAdapter)
            item.mediaPlayer.setOnPreparedListener(this@CreatorAdapter)
            item.mediaPlayer.setOnCompletionListener(this@CreatorAdapter)

            // 标记状态
            item.mediaStatus = "isPrepare"

            // Pauses the shared audio service so the video and background audio do not play
            // together.
            MusicService.getInstance().pause()

        }
    }

    // 关闭视频
    fun stopVideo() {
        // Stops only the video at position 0 and does nothing once the status is "isStop". It
        // restores the thumbnail and play icon, detaches the surface when it is the fifth child of
        // the cover frame and only then marks "isStop", hides the loading and top views, and
        // always stops the timer and stops and resets the player.
        val item = data[0] as? CreatorDetailVideoBean
        if(item != null){
            if (item.mediaStatus != "isStop"){
                if (layoutManager?.findViewByPosition(0) != null) {
                    val finderView = layoutManager?.findViewByPosition(0)
                    finderView!!.findViewById<View>(R.id.iv_thumbnail).visibility = View.VISIBLE
                    finderView.findViewById<View>(R.id.iv_play).visibility = View.VISIBLE
                    if(finderView.findViewById<FrameLayout>(R.id.fl_cover).childCount ==5){
                        Logs.loge("debug","remove video")
                        finderView.findViewById<FrameLayout>(R.id.fl_cover).removeView(item.surfaceView)
                        item.mediaStatus = "isStop"
                    }
                    finderView.findViewById<View>(R.id.pb_loading).visibility = View.GONE
                    finderView.findViewById<View>(R.id.view_top).visibility = View.GONE
                }
                item.stopTimer()
                item.mediaPlayer.stop()
                item.mediaPlayer.reset()
            }

        }
    }

    /**
     * Marks the item "isRelease" without checking its prior state, then stops its timer and stops,
     * resets and releases its player; reads only the item at position 0.
     */
    fun releaseVideo() {
        val item = data[0] as? CreatorDetailVideoBean
        if (item != null) {
            // 标记状态
            item.mediaStatus = "isRelease"

            item.stopTimer()
            item.mediaPlayer.stop()
            item.mediaPlayer.reset()
            item.mediaPlayer.release()
        }
    }

    /**
     * Starts the player only when the item at position 0 is still in "isPrepare", switching it to
     * "isPlaying" first.
     */
    override fun onPrepared() {
        val item = data[0] as? CreatorDetailVideoBean
        if (item != null){
            if("isPrepare" == item.mediaStatus){
                item.mediaStatus = "isPlaying"
                item.mediaPlayer.start()
            }
        }
    }

    /**
     * Once the first frame renders, the loading spinner is swapped for the top control view and
     * the seek bar and total-time label take the duration, e.g. a 90000 duration gives seek bar
     * max 90000 and AppUtil.parseVideoTime(90000) as the label.
     */
    override fun onRenderingStart() {
        val item = data[0] as? CreatorDetailVideoBean
        if(item != null){
            if (layoutManager?.findViewByPosition(0) != null) {
                val finderView = layoutManager?.findViewByPosition(0)
                finderView!!.findViewById<View>(R.id.pb_loading).visibility = View.GONE
                finderView.findViewById<View>(R.id.view_top).visibility = View.VISIBLE
                finderView.findViewById<SeekBar>(R.id.seekbar).max = item.mediaPlayer.duration.toInt()
                finderView.findViewById<TextView>(R.id.tv_all).text = AppUtil.parseVideoTime(item.mediaPlayer.duration.toInt())
            }
        }
    }

    /**
     * Only CurrentPosition events are used: their extraValue moves the seek bar and elapsed-time
     * label, and only while the first row is a video row and on screen.
     */
    override fun onInfo(info: InfoBean?) {
        if(info != null){
            if(info.code == InfoCode.CurrentPosition){
                if(data[0] is CreatorDetailVideoBean){
                    if (layoutManager?.findViewByPosition(0) != null) {
                        val finderView = layoutManager?.findViewByPosition(0)
                        finderView!!.findViewById<SeekBar>(R.id.seekbar).progress = info.extraValue.toInt()
                        finderView.findViewById<TextView>(R.id.tv_play).text = AppUtil.parseVideoTime(info.extraValue.toInt())
                    }
                }
            }
        }
    }

    /**
     * At the end of playback the video is stopped and reset, restoring the thumbnail state rather
     * than looping.
     */
    override fun onCompletion() {
        stopVideo()
    }

    /**
     * Stored for reply lists built after this call; see the note above the listener fields.
     */
    fun setChilReplyOnItemClickListener(listener: BaseQuickAdapter.OnItemChildClickListener) {
        this.childReplyClickListener = listener
    }

    /**
     * Same timing rule as the click listener: only reply adapters created after this call receive
     * it.
     */
    fun setChilReplyOnLongItemClickListener(listener: BaseQuickAdapter.OnItemChildLongClickListener) {
        this.childReplyLongClickListener = listener
    }

    /**
     * Applied to each more-posts list when footer B rows are bound after this call.
     */
    fun setMorePushClickListener(listener: BaseQuickAdapter.OnItemClickListener) {
        this.morePushClickListener = listener
    }

    /**
     * Must be given the RecyclerView's layout manager before playback starts, since the video
     * methods look up row views through it.
     */
    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        this.layoutManager = layoutManager
    }
}
