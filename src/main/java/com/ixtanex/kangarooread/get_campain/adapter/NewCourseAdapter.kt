/*
 * Binds course messages in a multi-type list: each CourseBean is matched to one of six row layouts
 * by its item type, and convert fills the row for that type. The search row colors each character
 * of its text by whether that character occurs in searchText. The audio row scales its bubble
 * width by duration and switches between an animated and a static icon on isPlaying. Taps and long
 * presses are only registered as child listeners here, so whoever sets the adapter's item-child
 * listeners handles them.
 */
package com.ixtanex.kangarooread.get_campain.adapter

import android.graphics.Color
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.get_campain.entity.CourseBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.fresco.showGifImage

class NewCourseAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(ArrayList()) {

    /**
     * Set by the caller; changing it does not refresh anything, so rows already on screen keep
     * their old coloring until they are rebound.
     */
    var searchText = ""
    /**
     * Upper bound for the audio bubble width in pixels, computed from 200dp the first time an
     * audio row is bound.
     */
    private val maxAudioWidth by lazy {
        ConvertUtils.dp2px(200f)
    }

    /**
     * BaseMultiItemQuickAdapter picks each row's layout from the item's type through these pairs.
     */
    init {
        addItemType(CourseBean.TYPE_TEXT, R.layout.item_course_text)
        addItemType(CourseBean.TYPE_AUDIO, R.layout.item_course_audio)
        addItemType(CourseBean.TYPE_VIDEO, R.layout.item_course_video)
        addItemType(CourseBean.TYPE_LINK, R.layout.item_course_link)
        addItemType(CourseBean.TYPE_IMAGE, R.layout.item_course_image)
        addItemType(CourseBean.TYPE_SEARCH, R.layout.item_search_subclass)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (item == null) return
        if (item !is CourseBean) return
        if (helper.itemViewType == CourseBean.TYPE_SEARCH) {
            //搜索
            helper.getView<SimpleDraweeView>(R.id.avatar).setImageURI(item.avatar)
            val span = SpanUtils.with(helper.getView(R.id.context))
            // Matching is per character, not per substring: a character gets the first color when
            // it appears anywhere in searchText. With searchText "ab" and text "bad", 'b' and 'a'
            // get the first color and 'd' the second. Type 3 reads from context and every other
            // type reads from content.
            val list = if (item.type == 3) {
                //音频
                item.context.map { char ->
                    if (containsText(char.toString())) span.append(char.toString())
                        .setForegroundColor(Color.parseColor("#F7534F")) else
                        span.append(char.toString()).setForegroundColor(Color.parseColor("#333333"))
                }
            } else {
                item.content.map { char ->
                    if (containsText(char.toString())) span.append(char.toString())
                        .setForegroundColor(Color.parseColor("#F7534F")) else
                        span.append(char.toString()).setForegroundColor(Color.parseColor("#333333"))
                }
            }
            // create applies the appended spans to the text view given to SpanUtils.with.
            span.create()
            // The visibility of ll_audio is tied to item.type being 3.
            helper.setText(R.id.time, item.duration.toString())
                .setText(R.id.time, item.duration.toString())
                .setGone(R.id.ll_audio, item.type == 3)
        } else if (helper.itemViewType == CourseBean.TYPE_TEXT) {
            //文本
            helper.getView<SimpleDraweeView>(R.id.avatar).setImageURI(item.avatar)
            // A long press on the text is reported through the adapter's item-child long-click
            // listener.
            helper.setText(R.id.content, item.content).addOnLongClickListener(R.id.content)
        } else if (helper.itemViewType == CourseBean.TYPE_AUDIO) {
            //音频
            var time = maxAudioWidth / 60
            // time is one sixtieth of maxAudioWidth in whole pixels. Durations up to 25 get 25
            // units, and durations of 60 or more get the full width. If maxAudioWidth came to 600,
            // time is 10, so duration 10 gives 250, 40 gives 400 and 90 gives 600.
            val audioW = when {
                item.duration <= 25 -> time * 25
                item.duration >= 60 -> maxAudioWidth
                else -> time * item.duration
            }
            AppUtil.resizeView(
                helper.getView(R.id.ll_audio),
                audioW,
                ConvertUtils.dp2px(40f)
            )
            helper.getView<SimpleDraweeView>(R.id.avatar).setImageURI(item.avatar)
            // Both branches set the icon because rows are recycled; without the else, a row that
            // stopped playing would keep the animated image.
            if (item.isPlaying) {
                showGifImage(
                    helper.getView(R.id.sd_audio),
                    "res://com.ixtanex.kangarooread/${R.drawable.ic_im_audio_play}",
                    ConvertUtils.dp2px(14f),
                    ConvertUtils.dp2px(18f)
                )
            } else {
                helper.getView<SimpleDraweeView>(R.id.sd_audio)
                    .setImageResource(R.mipmap.ic_im_audio)
            }
            // tv_show_text's visibility depends on showAudioText being false and context being
            // non-empty, audio_content's on showAudioText, and red_point's on hasStarted being
            // false.
            helper.addOnClickListener(R.id.ll_audio)
                .setText(R.id.time, "${item.duration}''")
                .setGone(R.id.red_point, !item.hasStarted)
                .addOnClickListener(R.id.tv_show_text)
                .addOnLongClickListener(R.id.audio_content)
                .setGone(R.id.tv_show_text, !item.showAudioText && item.context.isNotEmpty())
                .setGone(R.id.audio_content, item.showAudioText)
                .setText(R.id.audio_content, item.context)
        } else if (helper.itemViewType == CourseBean.TYPE_VIDEO) {
            //视频
            helper.getView<SimpleDraweeView>(R.id.avatar).setImageURI(item.avatar)
            helper.getView<SimpleDraweeView>(R.id.sd_video).setImageURI(item.coverPic)
            helper.addOnClickListener(R.id.fl_video)
        } else if (helper.itemViewType == CourseBean.TYPE_LINK) {
            //跳转链接
            helper.getView<SimpleDraweeView>(R.id.avatar).setImageURI(item.avatar)
            helper.getView<SimpleDraweeView>(R.id.sd_image).setImageURI(item.coverPic)
            helper.setText(R.id.tv_link_text, item.content)
                .setGone(R.id.tv_link_text, item.content.isNotEmpty())
                .addOnClickListener(R.id.ll_link)
        } else if (helper.itemViewType == CourseBean.TYPE_IMAGE) {
            //图片
            helper.getView<SimpleDraweeView>(R.id.avatar).setImageURI(item.avatar)
            // For image rows, content holds the image URI rather than text.
            helper.getView<SimpleDraweeView>(R.id.sd_image).setImageURI(item.content)
            helper.addOnClickListener(R.id.sd_image)
        }
    }

    private fun containsText(str: String): Boolean {
        return if (searchText.isEmpty()) false
        else searchText.contains(str)
    }

}
