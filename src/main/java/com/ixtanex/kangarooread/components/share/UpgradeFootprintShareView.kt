/*
 * Renders a tall footprint share image of up to five dated stages, homework counts and wishes.
 * init always inflates the story-mom layout into this view, and for STUDY_MOM it restyles that
 * layout in place with other images, backgrounds and text colours. It then copies the builder's
 * values, hides each stage whose date is empty, and fills the texts and bitmaps. Last comes a
 * measure and layout pass, which must run before the footer is sized, because the root's height is
 * only set by layout.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil
import de.hdodenhof.circleimageview.CircleImageView

class UpgradeFootprintShareView(builder: Builder)
    : ShareView(1125, 3459) {
    enum class TYPE {
        STORY_MOM, STUDY_MOM
    }

    var type: TYPE? = null

    var date1: String? = null
    var date2: String? = null
    var date4: String? = null
    var date5: String? = null
    var date6: String? = null
    var homeworkCount: String? = null
    var homeworkWordsCount: String? = null
    var wishes: String? = null

    init {
        // Inflating with this as root attaches the layout to this view and returns this. As a
        // result, contentView.findViewById and the bare findViewById calls below search the same
        // tree.
        val contentView: View = View.inflate(context, R.layout.share_upgrade_footprint_story_mom, this)

        setRoot(contentView.findViewById(com.umeng.R.id.root))

        type = builder.type
        // Builder.type is non-null and defaults to STORY_MOM, so only an explicit STUDY_MOM takes
        // this branch; any other type keeps the inflated layout's own styling.
        if (type == TYPE.STUDY_MOM) {
            contentView.findViewById<ImageView>(R.id.iv_title_image).apply {
                AppUtil.resizeView(this, 870, 558)
                AppUtil.setViewMargin(this, 0, 21, 66, -36)
                setImageResource(R.mipmap.bg_study_header)
            }
            findViewById<ImageView>(R.id.tv_stage_title_1).setImageResource(R.mipmap.ic_study_text_1)
            findViewById<ImageView>(R.id.tv_stage_title_4).setImageResource(R.mipmap.ic_study_text_3)
            findViewById<ImageView>(R.id.tv_stage_title_6).setImageResource(R.mipmap.ic_study_text_5)
            findViewById<ImageView>(R.id.iv_apply).setImageResource(R.mipmap.ic_study_1)
            findViewById<ImageView>(R.id.iv_homework).setImageResource(R.mipmap.ic_study_2)
            findViewById<ImageView>(R.id.iv_exam).setImageResource(R.mipmap.ic_study_3)
            findViewById<ImageView>(R.id.iv_performance).setImageResource(R.mipmap.ic_study_4)
            findViewById<ImageView>(R.id.iv_graduate).setImageResource(R.mipmap.ic_study_5)
            findViewById<View>(R.id.ll_apply).setBackgroundResource(R.drawable.bg_ff9a52_40px)
            findViewById<View>(R.id.ll_homework).setBackgroundResource(R.drawable.bg_64abfe_40px)
            findViewById<View>(R.id.ll_exam).setBackgroundResource(R.drawable.bg_f1f7ff_40px)
            findViewById<View>(R.id.ll_performance).setBackgroundResource(R.drawable.bg_ff9a52_40px)
            findViewById<View>(R.id.ll_graduate).setBackgroundResource(R.drawable.bg_f1f7ff_40px)
            findViewById<View>(R.id.tv_wishes).setBackgroundResource(R.drawable.bg_64abfe_40px)
            findViewById<TextView>(R.id.tv_left).setTextColor(Color.parseColor("#1A6BCA"))
            findViewById<TextView>(R.id.tv_homework_left).setTextColor(Color.parseColor("#1A6BCA"))
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#1A6BCA"))

            findViewById<TextView>(R.id.tv_homework_count).setTextColor(Color.parseColor("#8C320C"))
            findViewById<TextView>(R.id.tv_homework_words_count).setTextColor(Color.parseColor("#8C320C"))

            findViewById<TextView>(R.id.tv_stage_date_4).setTextColor(Color.parseColor("#4293F4"))
            findViewById<TextView>(R.id.tv_stage_content_4).setTextColor(Color.parseColor("#4293F4"))
            findViewById<TextView>(R.id.tv_stage_date_6).setTextColor(Color.parseColor("#4293F4"))
            findViewById<TextView>(R.id.tv_stage_content_6).setTextColor(Color.parseColor("#4293F4"))
        }

        userAvatarBitmap = builder.userAvatarBitmap
        qrCodeBitmap = builder.qrCodeBitmap
        userName = builder.userName
        date1 = builder.date1
        date2 = builder.date2
        date4 = builder.date4
        date5 = builder.date5
        date6 = builder.date6
        homeworkCount = builder.homeworkCount
        homeworkWordsCount = builder.homeworkWordsCount
        wishes = builder.wishes

        // Builder strings default to empty, so a stage whose date was never set is removed with
        // GONE rather than shown blank; e.g. date1 = "" hides fl_apply_layout.
        contentView.findViewById<View>(R.id.fl_apply_layout).visibility = if (date1.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        contentView.findViewById<View>(R.id.fl_do_homework_layout).visibility = if (date2.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // A literal "0" also hides the homework info. The check is textual, so "00" or " 0" would
        // still show it.
        contentView.findViewById<View>(R.id.ll_homework_info_layout).visibility = if (homeworkCount.isNullOrEmpty() || homeworkCount == "0") {
            View.GONE
        } else {
            View.VISIBLE
        }

        contentView.findViewById<View>(R.id.fl_exam_layout).visibility = if (date4.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        contentView.findViewById<View>(R.id.fl_performance_layout).visibility = if (date5.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        contentView.findViewById<View>(R.id.fl_graduate_layout).visibility = if (date6.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        contentView.findViewById<CircleImageView>(R.id.iv_avatar).setImageBitmap(userAvatarBitmap)
        contentView.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrCodeBitmap)


        contentView.findViewById<TextView>(R.id.tv_name).text = userName
        // Texts are set even for hidden stages; GONE views simply take no space and are not drawn.
        contentView.findViewById<TextView>(R.id.tv_stage_date_1).text = date1
        contentView.findViewById<TextView>(R.id.tv_stage_date_2).text = date2
        contentView.findViewById<TextView>(R.id.tv_stage_date_4).text = date4
        contentView.findViewById<TextView>(R.id.tv_stage_date_5).text = date5
        contentView.findViewById<TextView>(R.id.tv_stage_date_6).text = date6
        contentView.findViewById<TextView>(R.id.tv_homework_count).text = homeworkCount
        contentView.findViewById<TextView>(R.id.tv_homework_words_count).text = homeworkWordsCount
        contentView.findViewById<TextView>(R.id.tv_wishes).text = wishes

        val shareMaxWidth = 1125
        val shareMaxHeight = 3459
        // Width is fixed at exactly 1125 while height is UNSPECIFIED, letting the content take its
        // natural height. The layout call then gives the view bounds, so child views get real
        // sizes.
        measure(MeasureSpec.makeMeasureSpec(shareMaxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(shareMaxHeight, MeasureSpec.UNSPECIFIED))
        layout(0, 0, shareMaxWidth, shareMaxHeight)

        // Before the layout pass above, this height would still be 0. Reading it here lets the
        // footer image be stretched to 1125 wide by the root's laid-out height.
        val rootLayout = contentView.findViewById<View>(com.umeng.R.id.root)
        AppUtil.resizeView(findViewById(R.id.iv_footer), shareMaxWidth, rootLayout.height)
        // The footer background follows the same type switch as the header: bg_study_mom for
        // STUDY_MOM, bg_story_mom otherwise.
        findViewById<ImageView>(R.id.iv_footer).setImageResource(if (type == TYPE.STUDY_MOM) {
            R.mipmap.bg_study_mom
        } else {
            R.mipmap.bg_story_mom
        })

    }

    companion object {
        fun build(block: Builder.() -> Unit) =
                Builder().apply(block).build()
    }

    /**
     * Null bitmaps make setImageBitmap clear the avatar and QR images, and empty strings hide the
     * matching stages as above.
     */
    class Builder {
        var userAvatarBitmap: Bitmap? = null
        var qrCodeBitmap: Bitmap? = null
        var type: TYPE = TYPE.STORY_MOM
        var userName: String = ""
        var date1: String = ""
        var date2: String = ""
        var date4: String = ""
        var date5: String = ""
        var date6: String = ""
        var homeworkCount: String = ""
        var homeworkWordsCount: String = ""
        var wishes: String = ""

        /**
         * Constructs the view; all reading of these fields happens once in init, so changing the
         * builder afterwards has no effect.
         */
        fun build() = UpgradeFootprintShareView(this)
    }
}
