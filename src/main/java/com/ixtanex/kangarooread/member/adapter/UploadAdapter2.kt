/*
 * Renders upload thumbnails from String entries into the item_upload_2 row layout. Entries
 * starting with "res" are resources drawn through showResizeImg. Every other entry is a file path
 * drawn through loadFile. Both are square, width pixels per side, with four 5 dp corner radii.
 * Only non-resource entries expose a delete button, which is reported to the owner as a child
 * click.
 */
package com.ixtanex.kangarooread.member.adapter

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.utils.fresco.loadFile
import com.ixtanex.kangarooread.utils.fresco.showResizeImg

/**
 * width sets both sides of every thumbnail in pixels.
 */
class UploadAdapter2(private val width: Int, imageList: List<String>) :
    CommonAdapter<String>(R.layout.item_upload_2, imageList) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.apply {
            // Resource entries such as the add placeholder cannot be deleted, so their delete view
            // is hidden.
            helper.setGone(R.id.item_image_delete, !startsWith("res"))
            if (startsWith("res")) {
                // Each radius is 5 dp converted to pixels, for example 10 px at density 2.
                showResizeImg(
                    item,
                    helper.getView(R.id.img)!!,
                    width,
                    width,
                    ConvertUtils.dp2px(5f).toFloat(),
                    ConvertUtils.dp2px(5f).toFloat(),
                    ConvertUtils.dp2px(5f).toFloat(),
                    ConvertUtils.dp2px(5f).toFloat()
                )
            } else {
                // Entries not starting with "res" load from disk at the same square size and
                // rounding.
                loadFile(
                    helper.getView<SimpleDraweeView>(R.id.img)!!,
                    item,
                    width,
                    width,
                    ConvertUtils.dp2px(5f).toFloat(),
                    ConvertUtils.dp2px(5f).toFloat(),
                    ConvertUtils.dp2px(5f).toFloat(),
                    ConvertUtils.dp2px(5f).toFloat()
                )
            }
            // Taps on delete reach the owner as child clicks carrying the row position.
            helper.addOnClickListener(R.id.item_image_delete)
        }
    }
}
