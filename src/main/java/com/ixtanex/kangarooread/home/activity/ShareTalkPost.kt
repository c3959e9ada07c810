/*
 * Builds a share card for the activity's current post and shows it in a popup. images[0] gives the
 * avatar and images[1] the QR code. With more than two entries, only the last one becomes the post
 * picture. postBean must be non-null for every !! read.
 */
package com.ixtanex.kangarooread.home.activity

import android.app.Activity
import com.ixtanex.kangarooread.components.share.PostFinishShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun TalkDetailV2Activity.shareTalkPost(images: List<ImageBean>) {
    downloadMultiImages(images)
    val shareView = PostFinishShareView.Builder()
            .setTitle(this@shareTalkPost.postBean!!.title)
            .setContent(this@shareTalkPost.postBean!!.content)
            .setUserName(this@shareTalkPost.postBean!!.accountNickname)
            .setUserAvatarBitmap(images[0].bitmap)
            .setQrCodeBitmap(images[1].bitmap)
            .let {
                if (images.size > 2)
                    it.setImageBitmaps(images.takeLast(1).toMutableList())
                else
                    it
            }
            .let {
                val list = mutableListOf<String>()
                if (postBean!!.managerDes.isNotEmpty()) {
                    list.add(postBean!!.managerDes)
                }
                if (postBean!!.writerDes.isNotEmpty()) {
                    list.add(postBean!!.writerDes)
                }

                // The tag line joins the non-empty descriptions with " · ". For example,
                // managerDes "A" and writerDes "B" give "A · B", a single non-empty one gives just
                // that text, and when both are empty the line is empty.
                var tag: String = ""
                list.forEach {
                    val des = if (it != list[0]) {
                        " · $it"
                    } else {
                        it
                    }
                    tag += des
                }
                it.setTags(tag)

            }.build()
    // The coroutine is not tied to the activity's lifecycle, so it checks for finishing or
    // destroyed before it dismisses the progress dialog and attaches the popup.
    GlobalScope.launch(Dispatchers.Main) {
        if (isFinishing || isDestroyed) return@launch
        dismissProgressDialog()
        ShareImageShowPopup(this@shareTalkPost as Activity, shareView, true).showPopupWindow()
    }
}
