/*
 * Binds a mixed timeline of daily companion records and posts, choosing one of seven row layouts
 * by item type. Each type is registered against its layout in init, and convert branches on the
 * holder's item type to fill that layout's views. It hides views for empty titles or recorders and
 * for zero durations. Image posts build a nested three-column grid in each row and forward its
 * touches to the row, so the row click still fires; tapping a grid image opens the preview. Row
 * clicks open the talk detail screen except for three timeline types.
 */
package com.ixtanex.kangarooread.read_book.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.read_book.entity.DailyAccompanyPostBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemDecoration

class AccompanyAdapter(list: List<DailyAccompanyPostBean>) : BaseMultiItemQuickAdapter<DailyAccompanyPostBean, BaseViewHolder>(list) {
    init {
        addItemType(DailyAccompanyPostBean.TYPE_ACCOMPANY, R.layout.item_accompany)
        addItemType(DailyAccompanyPostBean.TYPE_POST_TEXT, R.layout.item_post_text)
        addItemType(DailyAccompanyPostBean.TYPE_POST_AUDIO, R.layout.item_post_audio)
        addItemType(DailyAccompanyPostBean.TYPE_POST_VIDEO, R.layout.item_post_video)
        addItemType(DailyAccompanyPostBean.TYPE_POST_IMAGE, R.layout.item_post_image)
        addItemType(DailyAccompanyPostBean.TYPE_RECORD_GDD, R.layout.item_record_gdd)
        addItemType(DailyAccompanyPostBean.TYPE_READ_GDD, R.layout.item_read_gdd)

        // Rows with timelineType 1, 5 or 6 ignore taps; any other value opens the talk detail for
        // the item's id, so timelineType 2 with id 42 opens detail "42".
        setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as DailyAccompanyPostBean
            if ( item.timelineType != 1 && item.timelineType != 5 && item.timelineType != 6) {
                IntentHelper.showTalkDetailActivity(mContext, item.id.toString())
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: DailyAccompanyPostBean?) {

        item?.also {
            when(helper.itemViewType) {
                DailyAccompanyPostBean.TYPE_RECORD_GDD -> {
                    helper.getView<SimpleDraweeView>(R.id.sd_cover).setImageURI(item!!.thumbnailImageUrl)
                    helper.getView<SimpleDraweeView>(R.id.sd_recorder).setImageURI(item!!.avatar)
                    // setGone shows fl_recorder only when the avatar string is non-empty;
                    // otherwise it removes the view from the layout.
                    helper.setText(R.id.tv_title_top, item!!.title)
                            .setGone(R.id.fl_recorder, item!!.avatar.isNotEmpty())
                }
                DailyAccompanyPostBean.TYPE_READ_GDD -> {
                    helper.getView<SimpleDraweeView>(R.id.sd_cover).setImageURI(item!!.thumbnailImageUrl)
                    helper.getView<SimpleDraweeView>(R.id.sd_recorder).setImageURI(item!!.avatar)
                    helper.setText(R.id.tv_title_top, item!!.title)
                            .setGone(R.id.fl_read, item!!.avatar.isNotEmpty())
                }
                DailyAccompanyPostBean.TYPE_ACCOMPANY -> {
                    // The duration goes straight into the minutes text, so 15 reads 陪伴了15分钟; the
                    // recorder line is removed when recorder is empty.
                    helper.setText(R.id.tv_accompany_time, "陪伴了${item!!.duration}分钟")
                            .setText(R.id.tv_recorder, "「${item!!.recorder}」记录")
                            .setGone(R.id.tv_recorder, item!!.recorder.isNotEmpty())
                }
                DailyAccompanyPostBean.TYPE_POST_TEXT -> {
                    // setVisible only switches between visible and invisible, so a zero duration
                    // keeps the time label's space, while setGone on the title and recorder
                    // collapses them.
                    helper.setText(R.id.tv_post_title, item!!.title)
                            .setGone(R.id.tv_post_title, item!!.title.isNotEmpty())
                            .setText(R.id.tv_post_content, item!!.content)
                            .setText(R.id.tv_accompany_time, "陪伴了${item!!.duration}分钟")
                            .setText(R.id.tv_recorder, "「${item!!.recorder}」记录")
                            .setGone(R.id.tv_recorder, item!!.recorder.isNotEmpty())
                            .setVisible(R.id.tv_accompany_time, item!!.duration>0)
                }
                DailyAccompanyPostBean.TYPE_POST_IMAGE -> {
                    helper.setText(R.id.tv_post_title, item!!.title)
                            .setGone(R.id.tv_post_title, item!!.title.isNotEmpty())
                            .setText(R.id.tv_accompany_time, "陪伴了${item!!.duration}分钟")
                            .setText(R.id.tv_recorder, "「${item!!.recorder}」记录")
                            .setGone(R.id.tv_recorder, item!!.recorder.isNotEmpty())
                            .setVisible(R.id.tv_accompany_time, item!!.duration>0)
                    helper.getView<RecyclerView>(R.id.gridView).let {
                        // A new GridLayoutManager is set on every bind, because recycled rows
                        // reuse the same nested RecyclerView.
                        it.layoutManager = GridLayoutManager(mContext, 3)
                        // Recycled rows keep their decorations, so adding one on every bind would
                        // stack extra spacing each time the row is rebound.
                        if (it.itemDecorationCount == 0) {
                            it.addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(8f)))
                        }
                        it.isNestedScrollingEnabled = false
                        // At most three images are shown: a list of five shows the first three,
                        // and an empty list shows an empty grid.
                        val data = item!!.imageList.take(3)
                        // Inside this convert, item is the image URL string and shadows the post.
                        // The child click listener set afterwards sits outside this object, so it
                        // passes the post's full imageList and the tapped position to the preview.
                        it.adapter = object : CommonAdapter<String>(R.layout.item_grid_image, data) {
                            override fun convert(helper: BaseViewHolder, item: String?) {
                                helper.getView<SimpleDraweeView>(R.id.image).setImageURI(item)
                                helper.addOnClickListener(R.id.image)
                            }
                        }
                        // 回传事件分发到itemView
                        it.setOnTouchListener { _, event ->
                            helper.itemView.onTouchEvent(event)
                            // Returning false lets the grid handle the touch too, while the
                            // forwarded copy gives the row's onTouchEvent the same events.
                            false
                        }
                        (it.adapter as CommonAdapter<*>).setOnItemChildClickListener { adapter, view, position ->
                            IntentHelper.showImagePreviewActivity(mContext, item!!.imageList, position)
                        }
                    }


                }
                DailyAccompanyPostBean.TYPE_POST_VIDEO -> {
                    helper.setText(R.id.tv_post_title, item!!.title)
                            .setGone(R.id.tv_post_title, item!!.title.isNotEmpty())
                            .setText(R.id.tv_accompany_time, "陪伴了${item!!.duration}分钟")
                            .setText(R.id.tv_recorder, "「${item!!.recorder}」记录")
                            .setGone(R.id.tv_recorder, item!!.recorder.isNotEmpty())
                            .setVisible(R.id.tv_accompany_time, item!!.duration>0)
                    // Only the first video's cover is shown, and only when the list is non-empty;
                    // a null videoList leaves the cover as it was.
                    item.videoList?.let {
                        if (it?.size!! > 0) {
                            helper.getView<SimpleDraweeView>(R.id.sd_video_cover).setImageURI(item.videoList!![0].coverUrl)
                        }
                    }

                }
                DailyAccompanyPostBean.TYPE_POST_AUDIO -> {
                    helper.setText(R.id.tv_post_title, item!!.title)
                            .setGone(R.id.tv_post_title, item!!.title.isNotEmpty())
                            .setText(R.id.tv_accompany_time, "陪伴了${item!!.duration}分钟")
                            .setText(R.id.tv_recorder, "「${item!!.recorder}」记录")
                            .setGone(R.id.tv_recorder, item!!.recorder.isNotEmpty())
                            .setVisible(R.id.tv_accompany_time, item!!.duration>0)
                    // Audio posts use the first entry of imageList as their cover image.
                    item.imageList?.let {
                        if (it?.size!! > 0) {
                            helper.getView<SimpleDraweeView>(R.id.sd_audio_cover).setImageURI(item.imageList!![0])
                        }
                    }

                }
            }
        }
    }
}
