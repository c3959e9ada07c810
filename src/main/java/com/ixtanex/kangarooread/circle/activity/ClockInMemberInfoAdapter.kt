/*
 * Binds one member of a clock-in entry: the avatar is loaded by URI into a SimpleDraweeView, then
 * the nickname and the clock-in count are set as text; a null item is left unbound.
 */
package com.ixtanex.kangarooread.circle.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.circle.entity.ClockInItemBean

class ClockInMemberInfoAdapter(list: List<ClockInItemBean>?) : CommonAdapter<ClockInItemBean>(R.layout.item_topic_clockin_member_item, list) {


    override fun convert(holder: BaseViewHolder, item: ClockInItemBean?) {
        item?.let {
            holder.getView<SimpleDraweeView>(R.id.icon).setImageURI(it.avatar)
            // clockInCount goes through toString so it is shown as text, not looked up as a
            // resource id.
            holder.setText(R.id.tv_name, it.nickname)
                    .setText(R.id.tv_num, it.clockInCount.toString())
        }

    }
}
