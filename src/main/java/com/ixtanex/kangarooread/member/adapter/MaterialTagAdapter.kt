package com.ixtanex.kangarooread.member.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.member.entity.MaterialTagBean

/**
 * One row of the tag picker: the tag's text, highlighted with a check when its status is set.
 */
class MaterialTagAdapter(layoutResId: Int, data: List<MaterialTagBean>) :
    BaseQuickAdapter<MaterialTagBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MaterialTagBean?) {
        // A null item leaves the recycled row exactly as it was last bound.
        item?.let {
            helper.setText(R.id.tv_address, it.content)
            // Colour and check are both set on every bind, because rows are recycled and would
            // otherwise keep the old state.
            helper.setTextColor(R.id.tv_address, if (it.status) Color.parseColor("#FF6A00") else Color.parseColor("#333333"))
            helper.setGone(R.id.iv_check, it.status)
        }
    }
}
