/*
 * Shows a read-only grid of image URIs. Tapping a cell opens the preview screen with the whole
 * list and the tapped position.
 */
package com.ixtanex.kangarooread.circle.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.utils.IntentHelper

class GridImageAdapter(list: MutableList<String>) :
    CommonAdapter<String>(R.layout.item_upload_image_v2, list) {
    init {
        setOnItemClickListener { _, _, i ->
            IntentHelper.showImagePreviewActivity(mContext, data, i)
        }
    }

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.image).setImageURI(it)
        }
    }

}
