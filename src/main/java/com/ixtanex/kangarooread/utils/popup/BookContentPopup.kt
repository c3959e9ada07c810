/*
 * Bottom sheet that renders an audio item's subtitle as rich text and, when book data is given, an
 * author row. Tapping an image inside the rich text opens a preview of the tapped image URLs at
 * the tapped index. With a null ReadBookBean, the author views keep their layout defaults and get
 * no click handler. It slides up and back down over 200 ms.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.get_campain.entity.SubClassAudioBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.showImageWithHeight
import com.zzhoujay.richtext.RichText
import razerdp.basepopup.BasePopupWindow

class BookContentPopup(
    private val context: Context,
    private val audioBean: SubClassAudioBean,
    private val readBookBean: ReadBookBean?
) : BasePopupWindow(context) {

    init {
        val tvContent = findViewById<TextView>(R.id.tv_content)
        // The transparent placeholder leaves blank space while images load, instead of showing a
        // drawn placeholder.
        RichText.from(audioBean.audioSubtitle).placeHolder(R.color.transparent).imageClick { urls, position ->
            IntentHelper.showImagePreviewActivity(context,urls,position)
        }.into(tvContent)
        if (readBookBean != null) {
            val llAuthor = findViewById<View>(R.id.ll_author)
            // A userId of 0 hides the whole row, so its click handler below can never fire for
            // such an author.
            llAuthor.visibility = if (readBookBean.authorVo.userId == 0) View.GONE else View.VISIBLE
            val ivPhoto = findViewById<SimpleDraweeView>(R.id.iv_photo)
            ivPhoto.setImageURI(readBookBean.authorVo.avatar)
            findViewById<TextView>(R.id.tv_name).text = readBookBean.authorVo.userName
            // Only the first title badge is shown, at a height of 20 dp converted to pixels; with
            // an empty list, sd_tag keeps its layout default.
            if (readBookBean.authorVo.userTitle.isNotEmpty()) {
                val sdTag = findViewById<SimpleDraweeView>(R.id.sd_tag)
                showImageWithHeight(sdTag,
                    readBookBean.authorVo.userTitle[0],
                    ConvertUtils.dp2px(20f)
                )
            }
            llAuthor.setOnClickListener {
                IntentHelper.showUserHomeV2Activity(context, readBookBean.authorVo.userId)
            }
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_book_content)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }
}
