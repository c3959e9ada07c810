// Stand-in for RichText (not served): renders HTML into a TextView, loading <img> pictures in the background and reporting taps on them.
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RichText {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    private final String mSource;
    private int mPlaceHolder;
    private OnImageClickListener mImageClickListener;

    private RichText(String source) {
        mSource = source == null ? "" : source;
    }

    /** Starts a rich text from HTML. */
    public static RichText from(String source) {
        return new RichText(source);
    }

    /** Drawable or colour resource shown where an image is still loading. */
    public RichText placeHolder(int placeHolder) {
        mPlaceHolder = placeHolder;
        return this;
    }

    public RichText imageClick(OnImageClickListener listener) {
        mImageClickListener = listener;
        return this;
    }

    /** Renders into the text view; pictures replace their placeholders as they arrive. */
    public RichText into(final TextView textView) {
        final Context context = textView.getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        final List<String> urls = new ArrayList<>();
        Html.ImageGetter getter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                urls.add(source);
                final UrlDrawable drawable = new UrlDrawable();
                Drawable placeHolder = placeHolderDrawable(context);
                int width = targetWidth(textView);
                placeHolder.setBounds(0, 0, width, width / 2);
                drawable.setInner(placeHolder);
                load(source, drawable, textView, main);
                return drawable;
            }
        };
        Spanned spanned = Html.fromHtml(mSource, getter, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        if (mImageClickListener != null) {
            ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
            for (int i = 0; i < images.length; i++) {
                final int position = i;
                int start = text.getSpanStart(images[i]);
                int end = text.getSpanEnd(images[i]);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mImageClickListener.imageClicked(urls, position);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
        return this;
    }

    private Drawable placeHolderDrawable(Context context) {
        if (mPlaceHolder != 0) {
            try {
                Drawable drawable = context.getResources().getDrawable(mPlaceHolder, context.getTheme());
                if (drawable != null) return drawable;
            } catch (RuntimeException ignored) {
                // not a drawable or colour resource
            }
        }
        return new ColorDrawable(0);
    }

    private static int targetWidth(TextView textView) {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0) width = textView.getResources().getDisplayMetrics().widthPixels;
        return width;
    }

    private static void load(final String source, final UrlDrawable drawable, final TextView textView, final Handler main) {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(source);
                if (bitmap == null) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable picture = new BitmapDrawable(textView.getResources(), bitmap);
                        int width = targetWidth(textView);
                        int height = (int) ((long) bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
                        picture.setBounds(0, 0, width, height);
                        drawable.setInner(picture);
                        // Lay the text out again with the picture's real size.
                        textView.setText(textView.getText());
                    }
                });
            }
        });
    }

    /**
     * Only http and https sources load here. Any other source fails the URL parse or the cast and
     * returns null, so its placeholder stays. Nothing is cached either, so each into() call
     * downloads every picture again, unlike RichText, which keeps a memory and disk cache.
     */
    private static Bitmap fetch(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Holds the placeholder, then the loaded picture. */
    private static class UrlDrawable extends BitmapDrawable {
        private Drawable inner;

        void setInner(Drawable drawable) {
            inner = drawable;
            setBounds(drawable.getBounds());
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            if (inner != null) inner.draw(canvas);
        }
    }
}
