/*
 * Builds banner slides whose data items are plain image URI strings rather than BannerBean
 * objects. Each slide is a center-cropped SimpleDraweeView with rounded corners, set up in
 * createImageView and then filled by displayImage.
 */
package com.ixtanex.kangarooread.utils.banner_imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.youth.banner.loader.ImageLoader;

/**
 * 用以加载banner图片
 */
public class StoryCornerBannerImageLoader extends ImageLoader{

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Each banner item must be a String and the view one made by createImageView, or these
        // casts throw.
        String poster = (String) path;
        SimpleDraweeView draweeView= (SimpleDraweeView) imageView;
        draweeView.setImageURI(poster);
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
            // No overlay color is set here, so Fresco rounds the bitmap itself and the corners
            // stay transparent over any background.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(AppUtil.dip2px(context,7));
        GenericDraweeHierarchy hierarchy1=simpleDraweeView.getHierarchy();
        hierarchy1.setRoundingParams(roundingParams);
            return simpleDraweeView;
    }
}
