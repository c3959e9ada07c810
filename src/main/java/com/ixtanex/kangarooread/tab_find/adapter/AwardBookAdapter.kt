/*
 * Binds banner items to award-book rows, each showing a poster image and a name. Tapping a row
 * opens the banner's redirect target if the user is logged in, and the login screen otherwise. In
 * both cases it then stores a tracking record keyed by the row position and carrying the banner id
 * and the list id given to the constructor.
 */
package com.ixtanex.kangarooread.tab_find.adapter

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.flutter.entity.TrackDataBean
import com.ixtanex.kangarooread.home.entity.BannerBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData

class AwardBookAdapter(private val bookListId: Int) :
    CommonAdapter<BannerBean>(R.layout.item_award_book, ArrayList()) {

    init {
        setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as BannerBean
            bean.let {
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.jumpRedirectUrl(mContext, it.redirectType, it.redirectUrl, it.source)
                } else {
                    IntentHelper.showLoginActivity(mContext)
                }
                // The position-index template is filled with the zero-based position, so tapping
                // the third row fills it with "2".
                TrackingData.getInstance().dataTrackingStorage(
                    mContext.applicationContext,
                    String.format(TrackingData.getInstance().homeSpBookListIndex, position.toString()),
                    "",
                    JSON.toJSONString(TrackDataBean(it.id, bookListId))
                )
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: BannerBean?) {
        // A null item is skipped, so a recycled row keeps its earlier poster and name.
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.sdv_img).setImageURI(it.poster)
            helper.setText(R.id.tv_title, it.name)
        }
    }
}
