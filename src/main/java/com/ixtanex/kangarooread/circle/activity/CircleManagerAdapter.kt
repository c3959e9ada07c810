/*
 * Binds each circle manager to an avatar and name in a grid cell. An entry with id 0 is drawn as
 * an add tile with a local icon and the label "添加" instead of remote data, and a null item leaves
 * the cell unchanged.
 */
package com.ixtanex.kangarooread.circle.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.circle.entity.CircleHostBean

class CircleManagerAdapter(list: List<CircleHostBean>) : CommonAdapter<CircleHostBean>(R.layout.item_manager, list) {
    override fun convert(helper: BaseViewHolder, item: CircleHostBean?) {
        item?.let {
            // id 0 matches the blank placeholder that CircleDataActivity appends when there are
            // fewer than five managers.
            if (item.id == 0) {
                helper.getView<SimpleDraweeView>(R.id.simple_view).setActualImageResource(R.mipmap.ic_add_manager)
                helper.setText(R.id.tv_manager_name, "添加")
            } else {
                helper.getView<SimpleDraweeView>(R.id.simple_view).setImageURI(item.headPhoto)
                helper.setText(R.id.tv_manager_name, item.userName)
            }
        }
    }
}
