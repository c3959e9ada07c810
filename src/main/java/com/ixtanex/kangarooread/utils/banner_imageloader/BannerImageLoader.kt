/*
 * Banner image loader that builds Fresco SimpleDraweeView pages and loads course banner images
 * into them. createImageView gives each page center-crop scaling and rounded corners of 7 dp
 * converted to pixels. displayImage sets the image URI only when it receives its own
 * SimpleDraweeView type together with a CourseBannerBean; any other pairing leaves the view
 * unchanged.
 */
package com.ixtanex.kangarooread.utils.banner_imageloader

import android.content.Context
import android.widget.ImageView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.course.entity.CourseBannerBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.youth.banner.loader.ImageLoader

class BannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        if (imageView is SimpleDraweeView && path is CourseBannerBean) {
            imageView.setImageURI(path.img)
        }
    }

    override fun createImageView(context: Context): ImageView {
        val simpleDraweeView = SimpleDraweeView(context)
        simpleDraweeView.hierarchy = GenericDraweeHierarchyBuilder(context.resources)
            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .build()
        // The corner radius is the 7 dp value converted to pixels, so the rounding looks the same
        // on screens of different density.
        val roundingParams: RoundingParams = RoundingParams()
        roundingParams.setCornersRadius(
            AppUtil.dip2px(
                context,
                7
            ).toFloat()
        )
        simpleDraweeView.hierarchy.roundingParams = roundingParams
        return simpleDraweeView
    }
}
