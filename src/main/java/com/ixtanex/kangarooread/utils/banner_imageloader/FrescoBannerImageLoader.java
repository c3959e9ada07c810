/*
 * Supplies banner slides as Fresco SimpleDraweeViews: the banner library calls createImageView to
 * build each slide view, then displayImage to load that slide's BannerBean poster into it. Each
 * view is center-cropped and gets corners rounded with a radius from AppUtil.dip2px(context, 7),
 * painted over in white.
 */
package com.ixtanex.kangarooread.utils.banner_imageloader;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtanex.kangarooread.home.entity.BannerBean;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.youth.banner.loader.ImageLoader;

/**
 * 用以加载banner图片
 */
public class FrescoBannerImageLoader extends ImageLoader{
    @Override
    public void displayImage(Context context, Object banner, ImageView imageView) {
        // Each banner item must be a BannerBean and the view must be one made by createImageView,
        // otherwise these casts throw ClassCastException.
        BannerBean bannerBean = (BannerBean) banner;
        SimpleDraweeView draweeView= (SimpleDraweeView) imageView;
        draweeView.setImageURI(bannerBean.getPoster());
    }

    @Override
    public ImageView createImageView(Context context) {
        SimpleDraweeView simpleDraweeView=new SimpleDraweeView(context);

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(context.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        simpleDraweeView.setHierarchy(hierarchy);
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(AppUtil.dip2px(context,7));
        // With an overlay color, Fresco paints the corner areas white instead of clipping the
        // bitmap, so the rounding only looks right over a white background.
        roundingParams.setOverlayColor(Color.WHITE);
        GenericDraweeHierarchy hierarchy1=simpleDraweeView.getHierarchy();
        hierarchy1.setRoundingParams(roundingParams);
        return simpleDraweeView;
    }
}
