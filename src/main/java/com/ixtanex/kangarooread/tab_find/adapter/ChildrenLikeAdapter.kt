/*
 * Binds banner items to rows with a poster and a description line, which holds the banner name. A
 * tap opens the banner's redirect target for a logged-in user or the login screen otherwise. After
 * either branch it stores a tracking record keyed by row position, with the banner id and the
 * constructor's list id.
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

class ChildrenLikeAdapter(private val bookListId: Int) : CommonAdapter<BannerBean>(R.layout.item_children_like, ArrayList()) {

    init {
        setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as BannerBean
            bean.let {
                // The login check only chooses the destination; tracking below runs on both paths.
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.jumpRedirectUrl(mContext, it.redirectType, it.redirectUrl, it.source)
                } else {
                    IntentHelper.showLoginActivity(mContext)
                }
                // The key is the position-index template filled with the zero-based position, so
                // tapping the first row fills it with "0".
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
        // A null item is skipped, so a recycled row keeps its earlier content.
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.sdv_img).setImageURI(it.poster)
            helper.setText(R.id.tv_desc, it.name)
        }
    }
}
