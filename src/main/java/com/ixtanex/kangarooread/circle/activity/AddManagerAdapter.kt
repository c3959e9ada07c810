/*
 * Binds each manager's avatar from headPhoto, along with the name and title, into
 * item_manager_des. It registers the remove and title views as child-click targets, so the
 * activity's listener receives taps on them by view id. A null item leaves the row unbound.
 */
package com.ixtanex.kangarooread.circle.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.circle.entity.CircleHostBean

internal class AddManagerAdapter(list: MutableList<CircleHostBean>) : CommonAdapter<CircleHostBean>(R.layout.item_manager_des, list) {

    override fun convert(helper: BaseViewHolder, item: CircleHostBean?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.iv_head_icon).setImageURI(it.headPhoto)
            helper.setText(R.id.tv_host_name, it.userName)
                    .setText(R.id.tv_host_title, it.title)
                    .addOnClickListener(R.id.tv_remove)
                    .addOnClickListener(R.id.tv_host_title)
        }
    }


}
