/*
 * Works like the plain Fresco banner loader, turning BannerBean posters into center-cropped,
 * corner-rounded SimpleDraweeViews, but lets the caller choose the color painted into the rounded
 * corners. The color is fixed at construction and read each time createImageView builds a slide.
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
public class FrescoBannerImageLoaderV2 extends ImageLoader {

    /**
     * Corner overlay color as an ARGB int; 0, the value left by the no-argument constructor, means
     * fall back to white.
     */
    private int overlayColor;
    public FrescoBannerImageLoaderV2() {

    }
    public FrescoBannerImageLoaderV2(int overlayColor) {
        this.overlayColor=overlayColor;
    }

    @Override
    public void displayImage(Context context, Object banner, ImageView imageView) {
        // Items must be BannerBean and views must come from createImageView, or these casts throw.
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
            // Because 0 stands for unset, a caller passing 0 (fully transparent) also gets white
            // corners; any other value, e.g. 0xFFF5F5F5, is used as given.
            if(overlayColor==0){
                roundingParams.setOverlayColor(Color.WHITE);
            }else{
                roundingParams.setOverlayColor(overlayColor);
            }
        GenericDraweeHierarchy hierarchy1=simpleDraweeView.getHierarchy();
        hierarchy1.setRoundingParams(roundingParams);
            return simpleDraweeView;
    }
}
