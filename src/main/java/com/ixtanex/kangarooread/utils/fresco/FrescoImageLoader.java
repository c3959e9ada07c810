/*
 * Supplies bitmaps to a third-party image-loader interface from Fresco's pipeline in two ways:
 * synchronously, from the in-memory bitmap cache only, or asynchronously, through a decoded-image
 * fetch. Both paths copy the pipeline's bitmap into an RGB_565 Bitmap that the caller owns, so the
 * pipeline's original can be released once its reference is closed. The stored application context
 * goes to the pipeline as the caller context for every request.
 */
package com.ixtanex.kangarooread.utils.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class FrescoImageLoader implements UnicornImageLoader {

	private Context context;

	public FrescoImageLoader(Context context) {
		// Keeping only the application context means the loader never holds on to an Activity
		// passed in.
		this.context = context.getApplicationContext();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Bitmap loadImageSync(String uri, int width, int height) {
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		// Only the memory cache is consulted. On a miss this returns null at once rather than
		// starting a disk or network fetch, so callers of the sync path must handle null.
		if (imagePipeline.isInBitmapMemoryCache(Uri.parse(uri))) {
			ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));
			// Resizing applies only when both dimensions are positive; zero or a negative value in
			// either leaves the image at its decoded size.
			if (width > 0 && height > 0) {
				builder.setResizeOptions(new ResizeOptions(width, height));
			}
			DataSource<CloseableReference<CloseableImage>> source = imagePipeline.fetchImageFromBitmapCache(builder.build(), context);
			Bitmap bitmap = null;
			CloseableReference<CloseableImage> reference = source.getResult();
			try {
				if (reference != null) {
					CloseableImage image = reference.get();
					// A cached image that is not a CloseableBitmap leaves bitmap null, so null is
					// returned.
					if (image != null && image instanceof CloseableBitmap) {
						Bitmap bitmapTmp = ((CloseableBitmap) image).getUnderlyingBitmap();
						if (bitmapTmp != null && !bitmapTmp.isRecycled()) {
							// The copy outlives the cache entry, while the pipeline's own bitmap
							// must not be used after the reference is closed below.
							bitmap = bitmapTmp.copy(Bitmap.Config.RGB_565, false);
						}
					}
				}
			} finally {
				// The data source and the reference are both closed on every path, including when
				// the copy throws.
				source.close();
				CloseableReference.closeSafely(reference);
			}
			return bitmap;
		} else {
			return null;
		}
	}

	@Override
	public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));
		if (width > 0 && height > 0) {
			builder.setResizeOptions(new ResizeOptions(width, height));
		}
		ImageRequest request = builder.build();

		// The subscriber is attached with the UI-thread executor, so both callbacks below run on
		// the main thread.
		final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, context);
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			public void onNewResultImpl(final Bitmap bitmap) {
				if (listener != null) {
					// The bitmap is copied off the UI thread, and the listener is then called back
					// on the UI thread in onPostExecute. A reference to the image is held until
					// the copy is done so the bitmap stays valid.
					final CloseableReference<CloseableImage> reference = dataSource.getResult();
					new AsyncTask<Bitmap, Void, Bitmap>() {
						@Override
						protected Bitmap doInBackground(Bitmap... bitmaps) {
							try {
								Bitmap bitmapTmp = bitmaps[0];
								if (bitmapTmp != null && !bitmapTmp.isRecycled()) {
									return bitmapTmp.copy(Bitmap.Config.RGB_565, false);
								}
								return null;
							} finally {
								CloseableReference.closeSafely(reference);
							}
						}

						@Override
						protected void onPostExecute(Bitmap bitmap) {
							if (bitmap != null) {
								listener.onLoadComplete(bitmap);
							} else {
								// A missing or recycled source bitmap gives a null copy, which is
								// reported as a failure with no cause.
								listener.onLoadFailed(null);
							}
						}
					}.execute(bitmap);
				}
			}

			@Override
			public void onFailureImpl(DataSource dataSource) {
				if (listener != null) {
					listener.onLoadFailed(dataSource.getFailureCause());
				}
			}
		}, UiThreadImmediateExecutorService.getInstance());
	}
}
