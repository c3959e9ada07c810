/*
 * Shows square upload thumbnails. Each entry is a String that is either a "res" resource URI or a
 * local file path. Both kinds are drawn at width by width pixels with four corner radii of 5 dp.
 * Resources go through showResizeImg and files through loadFile. Only non-resource entries show
 * the delete button, and its taps reach the owner as child clicks.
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
 * width is the side of each square thumbnail in pixels and is passed as both width and height.
 */
class UploadAdapter(private val width: Int, imageList: List<String>) :
    CommonAdapter<String>(R.layout.item_upload, imageList) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.apply {
            helper.setGone(R.id.item_image_delete, !startsWith("res"))
            if (startsWith("res")) {
                // The four trailing values are corner radii, each 5 dp in pixels, for example 15
                // px at density 3.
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
                // Any string not starting with "res" is treated as a file path and gets the same
                // size and radii.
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
            // The delete view is registered as a child click so the owner can remove the entry at
            // that position.
            helper.addOnClickListener(R.id.item_image_delete)
        }
    }
}
