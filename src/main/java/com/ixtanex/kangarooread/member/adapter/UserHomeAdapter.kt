/*
 * Binds a user's home timeline to a multi-type RecyclerView list, choosing a row layout from each
 * UserHomeBean's type. The init block registers one layout per type and a row-click handler that
 * opens a detail screen. convert then fills the chosen layout. Four row types share a timeline
 * frame: a top line hidden on the first data row, an optional year badge, a time label and a
 * bottom margin. Post rows also build a nested three-column image grid and route its taps to an
 * image preview.
 */
package com.ixtanex.kangarooread.member.adapter

import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.UserHomeBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.fresco.showResizeImg

/**
 * Starts with an empty list; rows arrive through the base adapter's data-setting calls, and each
 * bean's type must match one registered below.
 */
class UserHomeAdapter : BaseMultiItemQuickAdapter<UserHomeBean, BaseViewHolder>(ArrayList<UserHomeBean>()) {

    init {
        addItemType(UserHomeBean.TYPE_BABY_BORN, R.layout.item_user_home_type_born)
        addItemType(UserHomeBean.TYPE_START_SUB, R.layout.item_user_home_type_start_sub)
        addItemType(UserHomeBean.TYPE_CLOCK_IN, R.layout.item_user_home_type_clock_in)
        addItemType(UserHomeBean.TYPE_BAG_ACTION, R.layout.item_user_home_type_bag_action)
        addItemType(UserHomeBean.TYPE_TOPIC, R.layout.item_user_home_type_topic)
        addItemType(UserHomeBean.TYPE_POST, R.layout.item_user_home_type_post)


        // Tapping a row uses the raw type value: 1 opens the talk detail for item.id, 2 to 4 open
        // the topic detail for topic.topicId, and any other type does nothing.
        setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as UserHomeBean
            when (item.type) {
                1 -> {
                    IntentHelper.showTalkDetailActivity(mContext, item.id.toString())
                }
                2, 3, 4 -> {
                    IntentHelper.showTopicDetailActivity(mContext, item.topic.topicId.toString(), 0)
                }
            }
        }
    }

    /**
     * Picks the branch from helper.itemViewType, the layout registered for the bean's type, so
     * each branch reads only the view ids that its own layout holds.
     */
    override fun convert(helper: BaseViewHolder, item: UserHomeBean?) {
        if (item == null) {
            return
        }
        if (helper.itemViewType == UserHomeBean.TYPE_BABY_BORN) {
            // One line shows the creation date in a year-and-month pattern, with the title on the
            // next line.
            helper.setText(R.id.content, DateUtils.getDate2String(item.createTime, "yyyy年MM月") + "\n" + item.title)
        } else if (helper.itemViewType == UserHomeBean.TYPE_START_SUB) {
            // When the year badge is shown, the time label gets 10dp of left padding; otherwise
            // the padding is reset to 0, since a recycled holder may keep an older value.
            helper.getView<View>(R.id.time).setPadding(if (item.showYear) ConvertUtils.dp2px(10F) else 0, 0, 0, 0)

            // Removing headerLayoutCount gives the index within the data. setGone shows the view
            // when the flag is true, so the top line is hidden only at index 0. For example, with
            // one header, adapterPosition 1 gives index 0, so no line is drawn.
            helper.setGone(R.id.top_line, (helper.adapterPosition - headerLayoutCount) != 0)
                    .setText(R.id.content, item.title)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)

            // The last margin argument becomes 30dp only for rows flagged showBottom and is 0 for
            // all others. The other margins are fixed at 0, 15dp and 20dp.
            AppUtil.setViewMargin(helper.getView(R.id.ll_body),
                    0,
                    ConvertUtils.dp2px(15F),
                    ConvertUtils.dp2px(20F),
                    if (item.showBottom) ConvertUtils.dp2px(30F) else 0
            )

        } else if (helper.itemViewType == UserHomeBean.TYPE_CLOCK_IN) {
            helper.getView<View>(R.id.time).setPadding(if (item.showYear) ConvertUtils.dp2px(10F) else 0, 0, 0, 0)

            helper.setGone(R.id.top_line, (helper.adapterPosition - headerLayoutCount) != 0)
                    .setText(R.id.content, item.title)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)

            AppUtil.setViewMargin(helper.getView(R.id.ll_body),
                    0,
                    ConvertUtils.dp2px(15F),
                    ConvertUtils.dp2px(20F),
                    if (item.showBottom) ConvertUtils.dp2px(30F) else 0
            )
        } else if (helper.itemViewType == UserHomeBean.TYPE_BAG_ACTION) {
            helper.getView<View>(R.id.time).setPadding(if (item.showYear) ConvertUtils.dp2px(10F) else 0, 0, 0, 0)

            helper.setGone(R.id.top_line, (helper.adapterPosition - headerLayoutCount) != 0)
                    .setText(R.id.content, item.title)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)

            AppUtil.setViewMargin(helper.getView(R.id.ll_body),
                    0,
                    ConvertUtils.dp2px(15F),
                    ConvertUtils.dp2px(20F),
                    if (item.showBottom) ConvertUtils.dp2px(30F) else 0
            )
        } else if (helper.itemViewType == UserHomeBean.TYPE_TOPIC) {
            helper.getView<View>(R.id.time).setPadding(if (item.showYear) ConvertUtils.dp2px(10F) else 0, 0, 0, 0)

            helper.setGone(R.id.top_line, (helper.adapterPosition - headerLayoutCount) != 0)
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setText(R.id.tv_title_topic, "“" + item.title + "”")
                    .setText(R.id.tv_content, item.content)
                    .setText(R.id.tv_titel, item.topic.title)
                    .setText(R.id.tv_attend_count, item.topic.attendCount.toString() + "人正在讨论")
                    .setGone(R.id.iv_delete_topic, item.accountId == BaseApplication.getInstance().user.accountVo.id)
                    .addOnClickListener(R.id.iv_delete_topic)

            AppUtil.setViewMargin(helper.getView(R.id.ll_body),
                    0,
                    ConvertUtils.dp2px(15F),
                    ConvertUtils.dp2px(20F),
                    if (item.showBottom) ConvertUtils.dp2px(30F) else 0
            )

        } else if (helper.itemViewType == UserHomeBean.TYPE_POST) {

            // Only the first video's cover is loaded, resized to 150x200dp; with no videos the
            // image view keeps whatever it held before.
            if (item.videoList.isNotEmpty()) {
                val uri = Uri.parse(item.videoList[0].coverUrl)
                showResizeImg(uri, helper.getView<SimpleDraweeView>(R.id.image), ConvertUtils.dp2px(150F), ConvertUtils.dp2px(200F))
            }

            // The like counter's selected state mirrors myLiked, so its selected styling marks
            // posts the user has liked.
            helper.getView<View>(R.id.tv_like_count).isSelected = item.myLiked
            helper.getView<View>(R.id.time).setPadding(if (item.showYear) ConvertUtils.dp2px(10F) else 0, 0, 0, 0)

            helper.setGone(R.id.top_line, (helper.adapterPosition - headerLayoutCount) != 0)
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setText(R.id.tv_title_topic, item.title)
                    .setText(R.id.tv_content, item.content)
                    .setGone(R.id.rv_image, item.imageList.isNotEmpty())
                    .setGone(R.id.rl_book_list, item.bookList.isNotEmpty())
                    .setText(R.id.tv_comment_count, item.replyCount.toString())
                    .setText(R.id.tv_like_count, item.likeCount.toString())

            // For example, books A and B become 《A》、《B》, and an empty bookList leaves the label
            // empty.
            var bookStr = ""

            // Book titles joined as 《A》、《B》 with no separator after the last one
            for (element in item.bookList) {
                bookStr += if (element == item.bookList[item.bookList.size - 1]) {
                    "《" + element.title + "》"
                } else {
                    "《" + element.title + "》、"
                }
            }
            helper.setText(R.id.tv_book_list, bookStr)

            // The audio duration is multiplied by 1000 before AppUtil.parseVideoTime formats it;
            // without audio the label is cleared.
            helper.setGone(R.id.fl_video, item.videoList.isNotEmpty())
                    .setGone(R.id.rl_audio, item.audioList.isNotEmpty())
                    .setText(R.id.tv_audio_time, if (item.audioList.isNotEmpty()) AppUtil.parseVideoTime((item.audioList[0].duration) * 1000) else "")
                    .setGone(R.id.iv_delete, item.accountId == BaseApplication.getInstance().user.accountVo.id)
                    .setGone(R.id.ll_circle_layout, item.circleTitle.isNotEmpty())
                    .setText(R.id.tv_circle_title, item.circleTitle)
                    .addOnClickListener(R.id.iv_delete)
                    .addOnClickListener(R.id.ll_circle_layout)
                    .addOnClickListener(R.id.tv_like_count)


            // A new three-column GridLayoutManager is set on every bind, which replaces the one
            // from the holder's earlier use.
            helper.getView<RecyclerView>(R.id.rv_image).setLayoutManager(GridLayoutManager(mContext, 3))

            // Holders are recycled, so this bind can run again on the same inner RecyclerView.
            // Adding the 10dp GridItemDecoration only when none exists keeps the spacing from
            // stacking.
            if (helper.getView<RecyclerView>(R.id.rv_image).itemDecorationCount == 0) {
                helper.getView<RecyclerView>(R.id.rv_image).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10F), 3, false))
            }

            // At most the first three images are displayed; the full list stays in item.imageList
            // for the preview.
            val imageList = item.imageList.take(3)

            // A new inner adapter is created on each bind. It captures this row's item, so the
            // overflow count and preview always use the current bean.
            helper.getView<RecyclerView>(R.id.rv_image).adapter = object : CommonAdapter<String>(R.layout.item_user_home_image, imageList) {

                override fun convert(helperItem: BaseViewHolder, data: String?) {
                    // The overflow label is visible only on position 2 when there are more than
                    // three images. For example, five images show three thumbnails, the third
                    // marked "+2". The text is set on every thumbnail, but it is hidden elsewhere.
                    helperItem.getView<SimpleDraweeView>(R.id.image).setImageURI(data)

                    // The third thumbnail shows how many more images are not displayed
                    helperItem.setGone(R.id.tv_image_count, helperItem.layoutPosition == 2 && item.imageList.size > 3)
                            .setText(R.id.tv_image_count, "+${item.imageList.size - 3}")
                            .addOnClickListener(R.id.image)
                }
            }
            (helper.getView<RecyclerView>(R.id.rv_image).adapter as CommonAdapter<*>).setOnItemChildClickListener { _, view, position ->
                IntentHelper.showImagePreviewActivity(mContext, item.imageList, position)
            }


            AppUtil.setViewMargin(helper.getView(R.id.ll_body),
                    0,
                    ConvertUtils.dp2px(15F),
                    ConvertUtils.dp2px(20F),
                    if (item.showBottom) ConvertUtils.dp2px(30F) else 0
            )
        }
    }
}
