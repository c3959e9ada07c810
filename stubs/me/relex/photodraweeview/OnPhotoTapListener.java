// Stand-in for PhotoDraweeView (not served): told where on the photo a tap landed (fractions 0..1).
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
