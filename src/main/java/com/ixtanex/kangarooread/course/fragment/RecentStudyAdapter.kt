/*
 * Binds each recently studied campaign into the horizontal row, putting its cover image into the
 * sd_avatar view and its title into tv_name; null items are left unbound.
 */
package com.ixtanex.kangarooread.course.fragment

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean

class RecentStudyAdapter(list: List<CampaignBean>) : CommonAdapter<CampaignBean>(R.layout.item_recent_study, list) {
    override fun convert(helper: BaseViewHolder, item: CampaignBean?) {
        if (item != null) {
            helper.getView<SimpleDraweeView>(R.id.sd_avatar).setImageURI(item.coverImage)
            helper.setText(R.id.tv_name, item.title)
        }
    }
}
