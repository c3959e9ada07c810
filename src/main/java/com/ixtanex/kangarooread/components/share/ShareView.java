/*
 * Lays out share content off screen with the application context, then renders the result into a
 * bitmap. A subclass calls setInfo to store the avatar, QR code, name and optional tips or read
 * count, and init then inflates the layout and binds them. createImage or createChangeableImage
 * measures, lays out and draws the view into a new bitmap. recycle frees the two source bitmaps.
 */
package com.ixtanex.kangarooread.components.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.BaseApplication;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareView extends LinearLayout {

    protected int res;
    protected Bitmap userAvatarBitmap;
    protected Bitmap qrCodeBitmap;
    protected String userName;
    /**
     * Output size in pixels, 750 by 1334 unless a constructor or setInfo overload changes it.
     */
    private int IMAGE_WIDTH = 750;
    private int IMAGE_HEIGHT = 1334;
    protected TextView mTips;
    protected String tips;

    protected View mRoot;
    protected CircleImageView avatarView;
    protected ImageView qrcodeView;
    protected TextView nameView;
    protected TextView mReadCountView;
    /**
     * Zero hides the read-count text; any other value shows a fixed caption rather than the
     * number.
     */
    protected int readCount;

    public ShareView() {
        super(BaseApplication.getInstance().getApplicationContext());
    }

    public ShareView(int width, int height) {
        super(BaseApplication.getInstance().getApplicationContext());
        IMAGE_WIDTH = width;
        IMAGE_HEIGHT = height;
    }

    /**
     * Every field init reads must be set first, which is why each setInfo overload assigns before
     * calling it. Tips replace the layout's text only when non-empty.
     */
    private void init(int res) {
        View rv = View.inflate(getContext(), res, this);
        //设置图片
        mTips = rv.findViewById(R.id.tv_tips);
        if (!TextUtils.isEmpty(tips)) {
            mTips.setText(tips);
        }
        avatarView = rv.findViewById(R.id.iv_avatar);
        avatarView.setImageBitmap(userAvatarBitmap);

        qrcodeView = rv.findViewById(R.id.iv_qrcode);
        qrcodeView.setImageBitmap(qrCodeBitmap);

        nameView = rv.findViewById(R.id.tv_name);
        nameView.setText(userName);

        mReadCountView = rv.findViewById(R.id.tv_book_read_count);
        if (readCount == 0) {
            mReadCountView.setVisibility(GONE);
        } else {
            mReadCountView.setVisibility(VISIBLE);
            mReadCountView.setText("分享给你");
        }
    }

    protected void setInfo(int res, Bitmap userAvatarBitmap, Bitmap qrCodeBitmap,
                           String userName) {
        this.userAvatarBitmap = userAvatarBitmap;
        this.qrCodeBitmap = qrCodeBitmap;
        this.userName = userName;
        this.res = res;
        init(res);
    }

    protected void setInfo(int res, Bitmap userAvatarBitmap, Bitmap qrCodeBitmap,
                           String userName, String activityName) {
        this.userAvatarBitmap = userAvatarBitmap;
        this.qrCodeBitmap = qrCodeBitmap;
        this.userName = userName;
        this.res = res;
        this.tips = activityName;
        init(res);
    }

    /**
     * 设置图片的宽高
     */
    protected void setInfo(int res, Bitmap userAvatarBitmap, Bitmap qrCodeBitmap,
                           String userName, int width, int height) {
        this.IMAGE_WIDTH = width;
        this.IMAGE_HEIGHT = height;
        setInfo(res, userAvatarBitmap, qrCodeBitmap, userName);
    }

    /**
     * Stores readCount before delegating, because the four-argument overload does not touch it,
     * and init reads it from the field.
     */
    protected void setInfo(int res, Bitmap userAvatarBitmap, Bitmap qrCodeBitmap,
                           String userName, int readCount) {
        this.userAvatarBitmap = userAvatarBitmap;
        this.qrCodeBitmap = qrCodeBitmap;
        this.userName = userName;
        this.res = res;
        this.readCount = readCount;
        setInfo(res, userAvatarBitmap, qrCodeBitmap, userName);
    }

    /**
     * Inflates into this view and keeps the child with the root id as mRoot. createChangeableImage
     * needs mRoot set by one of the setRoot methods.
     */
    protected void setRoot(@LayoutRes int res) {
        View view = View.inflate(getContext(), res, this);
        mRoot = view.findViewById(com.umeng.R.id.root);
    }

    protected void setRoot(View view) {
        this.mRoot = view;
    }

    /**
     * 合成的图片的宽高固定
     */
    public Bitmap createImage() {
        // Width is forced exactly while height is unspecified, so children take their natural
        // height. Layout and the bitmap still use the fixed IMAGE_HEIGHT, which crops or pads
        // content to that size.
        measure(MeasureSpec.makeMeasureSpec(IMAGE_WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(IMAGE_HEIGHT, MeasureSpec.UNSPECIFIED));
        layout(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
        Bitmap b = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        draw(c);
        return b;
    }

    /**
     * 合成的图片的宽高随View改变
     */
    public Bitmap createChangeableImage() {
        measure(MeasureSpec.makeMeasureSpec(IMAGE_WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(IMAGE_HEIGHT, MeasureSpec.UNSPECIFIED));
        layout(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
        // The bitmap height comes from mRoot after this layout pass, so the image fits the
        // content. A zero height makes Bitmap.createBitmap throw.
        int height = mRoot.getHeight();
        Bitmap b = Bitmap.createBitmap(IMAGE_WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        draw(c);
        return b;
    }

    /**
     * Call this only after the last image is created, since the image views still reference these
     * bitmaps and drawing a recycled bitmap fails.
     */
    public void recycle() {
        if (userAvatarBitmap != null && !userAvatarBitmap.isRecycled()) {
            userAvatarBitmap.recycle();
        }
        if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
            qrCodeBitmap.recycle();
        }
    }
}
