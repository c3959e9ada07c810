/*
 * Binds each string in the list as an image URI on the row's SimpleDraweeView, which is found by
 * an id from the com.lihang resource package rather than the app's own R.
 */
package com.ixtanex.kangarooread.home.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class HeaderImagesAdapter(list: MutableList<String>?) :
        CommonAdapter<String>(R.layout.item_multi_images, list) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.getView<SimpleDraweeView>(com.lihang.R.id.image).setImageURI(item)
    }
}
