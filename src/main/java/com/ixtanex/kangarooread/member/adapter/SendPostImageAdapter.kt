/*
 * Shows the images picked for a post, where each SelectedImageBean carries a localImage path and a
 * realImage address. convert picks one image source per row. It exposes the delete button as a
 * child click, so the owner's child-click listener handles removal. Entries whose localImage
 * starts with "res" act as built-in placeholders and get no delete button.
 */
package com.ixtanex.kangarooread.member.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.circle.entity.SelectedImageBean

class SendPostImageAdapter(private val width: Int, imageList: List<SelectedImageBean>) :
    CommonAdapter<SelectedImageBean>(R.layout.item_upload_2, imageList) {
    override fun convert(helper: BaseViewHolder, item: SelectedImageBean?) {
        item?.apply {
            // The delete button shows for every entry not starting with "res", including one that
            // falls back to the grey fill.
            helper.setGone(R.id.item_image_delete, !localImage.startsWith("res"))
            if (localImage.startsWith("res")) {
                helper.getView<SimpleDraweeView>(R.id.img)
                    ?.setImageURI(localImage)
            } else {
                if (localImage.isEmpty() && realImage.isNotEmpty()) {
                    helper.getView<SimpleDraweeView>(R.id.img)
                        ?.setImageURI(realImage)
                } else {
                    if (localImage.isNotEmpty()) {
                        helper.getView<SimpleDraweeView>(R.id.img)
                            ?.setImageURI("file://$localImage")
                    } else {
                        helper.getView<SimpleDraweeView>(R.id.img)
                            ?.setImageResource(R.color.color_F4F4F4)
                    }

                }
            }
            // Registering the delete view as a child click passes taps to the owner together with
            // the row position.
            helper.addOnClickListener(R.id.item_image_delete)
        }
    }
}
