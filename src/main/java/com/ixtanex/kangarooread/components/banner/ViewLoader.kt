package com.ixtanex.kangarooread.components.banner

import android.content.Context
import com.ixtanex.kangarooread.tab_vip.view.BannerView

/**
 * Binds a banner item to a BannerView page (a banner of views rather than images).
 */
abstract class ViewLoader {
    abstract fun displayImage(context: Context?, path: Any?, imageView: BannerView?)

    /**
     * Override this to supply a different BannerView. CustomBanner calls it, then displayImage,
     * for each page.
     */
    open fun createImageView(context: Context): BannerView = BannerView(context)
}
