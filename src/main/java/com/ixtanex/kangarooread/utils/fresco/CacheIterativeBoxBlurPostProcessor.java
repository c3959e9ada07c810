package com.ixtanex.kangarooread.utils.fresco;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.internal.Preconditions;
import com.facebook.imagepipeline.nativecode.NativeBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Post processor to blur images using native code. The cache key is derived from the url.
 */
public class CacheIterativeBoxBlurPostProcessor extends BasePostprocessor {

  /**
   * Not referenced anywhere in this class; the constructor requires the iteration count
   * explicitly.
   */
  private static final int DEFAULT_ITERATIONS = 3;
  private CacheKey mCacheKey;
  private final int mIterations;
  private final int mBlurRadius;
  private String url;

  /**
   * Instantiates a new Iterative box blur post processor.
   *
   * @param iterations the iterations
   * @param blurRadius the blur radius
   * @param url the url used as cache key
   */
  public CacheIterativeBoxBlurPostProcessor(int iterations, int blurRadius, String url) {
    // Both values must be positive, otherwise the constructor throws before any field is set.
    Preconditions.checkArgument(iterations > 0);
    Preconditions.checkArgument(blurRadius > 0);
    mIterations = iterations;
    mBlurRadius = blurRadius;
    this.url = url;
  }

  @Override
  public void process(Bitmap bitmap) {
    NativeBlurFilter.iterativeBoxBlur(bitmap, mIterations, mBlurRadius);
  }

  @Override
  public CacheKey getPostprocessorCacheKey() {
    // The key is built once on first request and reused, so it reflects the url given at
    // construction.
    if (mCacheKey == null) {
      // The key depends only on the url, so two instances with different iterations or radius but
      // the same url share one cached result.
      mCacheKey = new SimpleCacheKey(url);
    }
    return mCacheKey;
  }
}
