/*
 * Binds each CampaignBean into an item_get_list row, showing its cover, title, enrollment deadline
 * and start date, and a price with a yuan sign, and toggles the ordered and expired badges from
 * the bean's flags.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.date.DateUtils

internal class CampaignAdapter(list: MutableList<CampaignBean>) : CommonAdapter<CampaignBean>(R.layout.item_get_list, list) {

    override fun convert(helper: BaseViewHolder, item: CampaignBean?) {
        // A null item leaves the row as it is.
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.coverImg).setImageURI(item.coverImage)
            helper.setGone(R.id.hasOrder, item.haveOrder)
                    .setGone(R.id.overTime, item.overTime)
                    .setText(R.id.title, item.title)
                    .setText(R.id.time, DateUtils.getDate2String(item.endEnrollTime, "MM月dd日报名截止 · ") + DateUtils.getDate2String(item.startTime, "MM月dd日开课"))
                    .setText(R.id.price, "¥" + AppUtil.subZeroAndDot(item.salePrice))
        }
    }
}
