/*
 * Shows each entry of a book's damage photo grid in a Fresco image view, choosing the URI form
 * from the entry's prefix. The entry's delete icon is reported as a child click, which the owning
 * row handles.
 */
package com.ixtanex.kangarooread.member.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class DamageImageAdapter(list: MutableList<String>?) : CommonAdapter<String>(R.layout.item_upload_v2, list) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        if (item != null) {
            helper.setGone(R.id.imageview_upload_delete, !item.startsWith("res"))
            if (item.startsWith("res")) //表示本地资源图片
            {
                helper.getView<SimpleDraweeView>(R.id.upload_image).setImageURI(item)

            } else if (item.startsWith("http")) //表示网络图片)
            {
                helper.getView<SimpleDraweeView>(R.id.upload_image).setImageURI(item)

            } else {
                helper.getView<SimpleDraweeView>(R.id.upload_image).setImageURI("file://$item")

            }
            helper.addOnClickListener(R.id.imageview_upload_delete)
        }
    }
}
