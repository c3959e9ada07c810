/*
 * Inflates a book cover with an age tag and an audio badge, sized from optional styled attributes.
 * init reads an aspect ratio (default 0.83) and a layout width, derives the height from them, and
 * pins the badge 25 dp above that height. The badge stays hidden until setIconVisible gets a
 * positive value.
 */
package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.Logs;

public class Book extends RelativeLayout {

  private View mView;
  private View mAudioIcon;
  private TextView mAgeTag;
  /**
   * Width comes from the styled attribute; height stays 0 when no width is given.
   */
  private int width, height;

  /**
   * This constructor runs init with no attributes, so the default aspect ratio and width apply.
   */
  public Book(Context context) {
    super(context);
    init(context, null);
  }

  public Book(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public Book(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // the inflated layout, not this view: a Book that itself has the id book_img still finds its cover
    mView = ((RelativeLayout) (LayoutInflater.from(context)).inflate(R.layout.layout_book_default, this, true)).getChildAt(0);
    mAgeTag = mView.findViewById(R.id.tv_age_tag);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Book);
    try {
      // Index 1 is read as the ratio and index 0 as the width.
      float aspectRatio = a.getFloat(1, 0.83f);
      setBookAspectRatio(aspectRatio);
      width = a.getLayoutDimension(0, 0);
      // Example: width 166 px at ratio 0.83 gives height 200 px.
      height = width == 0 ? 0 : (int) (width / aspectRatio);
      setIconLayout();
      setIconVisible(0);
    } catch (Exception e) {
      // A failing attribute read is only logged, and recycle still runs in finally.
      Logs.loge("error", e.toString());
    } finally {
      a.recycle();
    }
  }

  private void setIconLayout() {
    mAudioIcon = mView.findViewById(R.id.audio_icon);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAudioIcon.getLayoutParams();
    // With height 200 px the badge's top sits 25 dp above the cover's bottom edge and 5 dp in from
    // the left.
    layoutParams.topMargin = height - (int) ConvertUtils.dp2px(25f);
    layoutParams.leftMargin = (int) ConvertUtils.dp2px(5f);
    mAudioIcon.setLayoutParams(layoutParams);
  }

  public void setIconVisible(int visible) {
    // Any positive value shows the badge; zero or negative removes it from layout.
    mAudioIcon.setVisibility(visible > 0 ? VISIBLE : GONE);
  }

  public void setBookAspectRatio(float aspectRatio) {
    SimpleDraweeView coverImg = mView.findViewById(R.id.book_img);
    coverImg.setAspectRatio(aspectRatio);
  }

  public void setBookImage(String url) {
    SimpleDraweeView coverImg = mView.findViewById(R.id.book_img);
    coverImg.setImageURI(Uri.parse(url));
  }

  public void setAgeTagVisible(boolean visible) {
    mAgeTag.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setAgeTag(String ageTag) {
    mAgeTag.setText(ageTag);
  }
}
