/*
 * Banner loader that passes each BannerBean to its BannerView through setData, and ignores other
 * path types or a null view.
 */
package com.ixtanex.kangarooread.utils.banner_imageloader

import android.content.Context
import com.ixtanex.kangarooread.components.banner.ViewLoader
import com.ixtanex.kangarooread.home.entity.BannerBean
import com.ixtanex.kangarooread.tab_vip.view.BannerView

class VipMainViewLoader : ViewLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: BannerView?) {
        if (path is BannerBean && imageView != null) {
            imageView.setData(path)
        }
    }
}
