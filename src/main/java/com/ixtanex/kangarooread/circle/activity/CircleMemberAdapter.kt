/*
 * Binds a member row with an avatar, the name, a subtitle joining the manager and writer
 * descriptions, and a "圈主" badge when role is 1.
 */
package com.ixtanex.kangarooread.circle.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.UserCircleBean

class CircleMemberAdapter(list: List<UserCircleBean>) : CommonAdapter<UserCircleBean>(R.layout.item_circle_member, list) {
    override fun convert(helper: BaseViewHolder, item: UserCircleBean?) {
        item?.let {
            val list = mutableListOf<String>()
            if (item.managerDes.isNotEmpty()) {
                list.add(item.managerDes)
            }
            if (item.writerDes.isNotEmpty()) {
                list.add(item.writerDes)
            }
            var condition = ""
            list.forEach {
                // Entries equal to list[0] get no separator. "管理员" and "作者" give "管理员 · 作者", while
                // two identical descriptions are joined without " · ".
                condition += if (it == list[0]) {
                    it
                } else {
                    " · " + it
                }
            }
            // An empty headPhoto shows the local no_data image instead of loading a URI.
            if (item.headPhoto.isEmpty()) {
                helper.getView<SimpleDraweeView>(R.id.simple_view).setActualImageResource(R.mipmap.no_data)
            } else {
                helper.getView<SimpleDraweeView>(R.id.simple_view).setImageURI(item.headPhoto)
            }
            // setGone hides the subtitle when both descriptions are empty, and hides the badge for
            // any role other than 1.
            helper.setText(R.id.tv_name, item.userName).setGone(R.id.tv_occupation, list.isNotEmpty()).setText(R.id.tv_occupation, condition).setGone(R.id.tv_role_title, if (1 == item.role) true else false).
                    setText(R.id.tv_role_title, "圈主")

        }
    }
}
