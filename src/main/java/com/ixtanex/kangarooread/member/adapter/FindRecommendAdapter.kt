/*
 * Binds each recommended circle (MyCircleBean) into a card with a blurred cover from coverPic, the
 * title, a join count, a same-city flag and the city. It also adds a left margin before the first
 * card only. The adapter starts with an empty list, so its rows appear once data is supplied
 * through the CommonAdapter base.
 */
package com.ixtanex.kangarooread.member.adapter

import android.net.Uri
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.fresco.showResizeCachedBlurImg

class FindRecommendAdapter : CommonAdapter<MyCircleBean>(R.layout.item_recommend_circle, ArrayList()) {
    override fun convert(helper: BaseViewHolder, item: MyCircleBean?) {
        item?.let {
            // The cover is decoded at 142 by 110 dp converted to pixels, so at density 3 it is 426
            // by 330 px.
            var image_width: Int = ConvertUtils.dp2px(142f)
            var image_height: Int = ConvertUtils.dp2px(110f)


            showResizeCachedBlurImg(
                Uri.parse(it.coverPic),
                helper.getView<SimpleDraweeView>(R.id.iv_circle_header)!!,
                image_width,
                image_height
            )
            // Only the holder at adapter position 0 shows the left margin view. The join count is
            // run through AppUtil.formatNum before the suffix is appended.
            helper.setGone(R.id.margin_left, helper.adapterPosition == 0)
                .setText(R.id.tv_circle_name, item.title)
                .setText(R.id.tv_circle_join_count, "${AppUtil.formatNum("${item.enrollCount}", false)}人已加入")
                .setGone(R.id.tv_flag, item.sameCityFlag)
                .setText(R.id.tv_recommend_city, item.city)
        }
    }
}
