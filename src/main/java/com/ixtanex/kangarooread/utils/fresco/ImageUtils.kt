/*
 * Helpers that put local files and remote images into Fresco SimpleDraweeViews, and that download,
 * blur, compress or save bitmaps. Every display helper follows the same sequence: it builds an
 * ImageRequest or uri, optionally replaces the view's hierarchy with a rounded CENTER_CROP one,
 * builds a controller whose listener resizes the view once the final image arrives, and then
 * assigns that controller. The download helpers work without Fresco. They use URLConnection and
 * file streams, and some of them fan out over coroutines on Dispatchers.IO. The private
 * downloadImage2Local overloads feed downloadMultiImages, downloadMultiFiles and
 * downloadMultiImagesV2. Several of these calls block, so they must not run on the main thread.
 */
package com.ixtanex.kangarooread.utils.fresco

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.text.TextUtils

import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.FileUtilsToQ
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnDownloadListener
import com.umeng.socialize.utils.ContextUtil

import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.concurrent.CountDownLatch

import kotlin.sequences.sequence

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

// 加载本地磁盘中的图片
@Suppress("DEPRECATION")
fun loadFile(view: SimpleDraweeView, filePath: String, reqWidth: Int, reqHeight: Int) {
    val uri = Uri.Builder().apply {
        scheme("file")
        path(filePath)
    }.build()

    // autoRotate applies the image's EXIF orientation. ResizeOptions lets the decoder downsample
    // toward reqWidth x reqHeight instead of decoding full size.
    val request = ImageRequestBuilder.newBuilderWithSource(uri)
        .setRotationOptions(RotationOptions.autoRotate())
        .setLocalThumbnailPreviewsEnabled(true)
        .setResizeOptions(ResizeOptions(reqWidth, reqHeight))
        .build()

    // Passing the view's current controller lets Fresco reuse it when the view is rebound, for
    // example inside a recycled list item.
    val mDraweeController = Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setAutoPlayAnimations(true)
        .setOldController(view.controller)
        .setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                anim: Animatable?
            ) {
                // If the image has no info, the view keeps its current layout size.
                if (imageInfo == null) {
                    return
                }
                // The view is fixed to the requested size rather than the decoded size, so a
                // 4000x3000 photo loaded with 200x200 still occupies 200x200.
                val layoutParams = view.layoutParams
                layoutParams.width = reqWidth
                layoutParams.height = reqHeight
                view.requestLayout()
            }
        })
        .build()
    view.controller = mDraweeController
}

/**
 * Does the same as the plain loadFile, and also gives the view a new hierarchy with per-corner
 * radii and CENTER_CROP.
 */
@Suppress("DEPRECATION")
fun loadFile(view: SimpleDraweeView, filePath: String, reqWidth: Int, reqHeight: Int,topLeft:Float,topRight:Float,bottomRight:Float,bottomLeft:Float) {
    val uri = Uri.Builder().apply {
        scheme("file")
        path(filePath)
    }.build()

    val request = ImageRequestBuilder.newBuilderWithSource(uri)
        .setRotationOptions(RotationOptions.autoRotate())
        .setLocalThumbnailPreviewsEnabled(true)
        .setResizeOptions(ResizeOptions(reqWidth, reqHeight))
        .build()


    val mDraweeController = Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setAutoPlayAnimations(true)
        .setOldController(view.controller)
        .setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                anim: Animatable?
            ) {
                if (imageInfo == null) {
                    return
                }
                val layoutParams = view.layoutParams

                layoutParams.width = reqWidth
                layoutParams.height = reqHeight

                view.requestLayout()
            }
        })
        .build()

    val roundingParams = RoundingParams()
    // The radii are in pixels, in the order top-left, top-right, bottom-right, bottom-left.
    roundingParams.setCornersRadii(topLeft,topRight,bottomRight,bottomLeft)
    // Setting an overlay color makes Fresco round the corners by painting them in that solid color
    // instead of clipping the bitmap. The corners therefore only look right on a background of the
    // same color.
    roundingParams.setOverlayColor(-0x1)

    // The new hierarchy replaces whatever the view had, including placeholders or scale types set
    // in XML.
    val hierarchy =
        GenericDraweeHierarchyBuilder(ContextUtil.getContext().resources).build()
    hierarchy.roundingParams = roundingParams
    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
    view.hierarchy = hierarchy
    // The hierarchy is assigned before the controller, so the new controller attaches to the
    // rounded hierarchy.
    view.controller = mDraweeController
}


// 显示resize后的图片
fun showResizeImg(uri: String, view: SimpleDraweeView?, width: Int, height: Int) {
    // A null view makes the call a no-op, so callers can pass an optional view without checking
    // it.
    if (view == null) return
    try {
        // Progressive rendering lets progressive JPEGs show coarse scans while they load. The
        // listener below then fixes the view at width x height.
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
            .setProgressiveRenderingEnabled(true)
            .setResizeOptions(ResizeOptions(width, height))
            .build()

        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(view.controller)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: ImageInfo?,
                    anim: Animatable?
                ) {
                    if (imageInfo == null) {
                        return
                    }
                    val layoutParams = view.layoutParams
                    layoutParams.width = width
                    layoutParams.height = height
                    view.requestLayout()
                }
            })
            .build()

        // The rounding is cleared by this hierarchy, but the view gets CENTER_CROP, so the image
        // fills the box and any overflow is cut off.
        val hierarchy =
            GenericDraweeHierarchyBuilder(ContextUtil.getContext().resources).build()
        hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
        view.hierarchy = hierarchy
        view.controller = controller

    }catch (e:IllegalArgumentException){
        // 忽略无效的请求
    }
}

// 显示圆角图片
fun showResizeImg(uri: String, view: SimpleDraweeView?, width: Int, height: Int,topLeft:Float,topRight:Float,bottomRight:Float,bottomLeft:Float) {
    // Combines the resize and layout behaviour of the string overload with the per-corner rounded
    // hierarchy.
    if (view == null) return

    try {
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
            .setProgressiveRenderingEnabled(true)
            .setResizeOptions(ResizeOptions(width, height))
            .build()

        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(view.controller)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: ImageInfo?,
                    anim: Animatable?
                ) {
                    if (imageInfo == null) {
                        return
                    }
                    val layoutParams = view.layoutParams
                    layoutParams.width = width
                    layoutParams.height = height
                    view.requestLayout()
                }
            })
            .build()

        val roundingParams = RoundingParams()
        roundingParams.setCornersRadii(topLeft,topRight,bottomRight,bottomLeft)
        roundingParams.setOverlayColor(-0x1)

        val hierarchy =
            GenericDraweeHierarchyBuilder(ContextUtil.getContext().resources).build()
        hierarchy.roundingParams = roundingParams
        hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
        view.hierarchy = hierarchy
        view.controller = controller
    }catch (e:IllegalArgumentException){
        // 忽略无效的请求
    }
}

/**
 * A lighter Uri overload that leaves the hierarchy and the layout params untouched. Its listener
 * is the no-op BaseControllerListener, so the view keeps whatever size it already had.
 */
fun showResizeImg(uri: Uri, view: SimpleDraweeView?, width: Int, height: Int) {
    if (view == null) return
    try {
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setProgressiveRenderingEnabled(true)
            .setResizeOptions(ResizeOptions(width, height))
            .build()

        view.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(view.controller)
            .setControllerListener(BaseControllerListener<ImageInfo>())
            .build()

    }catch (e:IllegalArgumentException){
        // 忽略无效的请求
    }
}


/**
 * Shows the image blurred and keeps the existing hierarchy and layout.
 */
fun showResizeBlurImg(uri: Uri, view: SimpleDraweeView?, width: Int, height: Int) {
    if (view == null) return
    try {
        // The postprocessor runs after decoding and resizing, so the blur works on the smaller
        // bitmap. With 5 iterations of radius 5, a smaller width and height make the blur look
        // relatively stronger.
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setProgressiveRenderingEnabled(true)
            .setResizeOptions(ResizeOptions(width, height))
            .setPostprocessor(IterativeBoxBlurPostProcessor(5, 5))
            .build()

        view.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(view.controller)
            .setControllerListener(BaseControllerListener<ImageInfo>())
            .build()
    }catch (e:IllegalArgumentException){
        // 忽略无效的请求
    }
}

/**
 * Like showResizeBlurImg, but uses CacheIterativeBoxBlurPostProcessor with 8 and 8 and the uri
 * string as arguments.
 */
fun showResizeCachedBlurImg(uri: Uri, view: SimpleDraweeView?, width: Int, height: Int) {
    if (view == null) return
    try {
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setProgressiveRenderingEnabled(true)
            .setResizeOptions(ResizeOptions(width, height))
            .setPostprocessor(
                CacheIterativeBoxBlurPostProcessor(
                    8,
                    8,
                    uri.toString()
                )
            )
            .build()

        view.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setAutoPlayAnimations(true)
            .setOldController(view.controller)
            .setControllerListener(BaseControllerListener<ImageInfo>())
            .build()
    }catch (e:IllegalArgumentException){
        // 忽略无效的请求
    }
}

@Suppress("DEPRECATION")
fun showGifImage(
    view: SimpleDraweeView,
    filePath: String,
    reqWidth: Int,
    reqHeight: Int
) {
    val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(filePath))
        .setRotationOptions(RotationOptions.autoRotate())
        .setLocalThumbnailPreviewsEnabled(true)
        .setResizeOptions(ResizeOptions(reqWidth, reqHeight))
        .build()


    val mDraweeController = Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setAutoPlayAnimations(true)
        .setOldController(view.controller)
        .setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                anim: Animatable?
            ) {
                if (imageInfo == null) {
                    return
                }
                val layoutParams = view.layoutParams

                layoutParams.width = reqWidth
                layoutParams.height = reqHeight

                view.requestLayout()
            }
        })
        .build()

    view.controller = mDraweeController
}

/**
 * Removes this one uri from Fresco's memory and disk caches, so the next request for it fetches
 * the image again.
 */
fun clearSingleCache(uri: Uri) {
    Fresco.getImagePipeline().evictFromCache(uri)
}
/**
 * Clears only the disk caches. Decoded images still held in the memory cache can go on being
 * shown.
 */
fun clearFrescoDiskCaches() {
    Fresco.getImagePipeline().clearDiskCaches()
}

/**
 * Fetches url as a decoded bitmap blurred by iterations passes of blurRadius. The result is
 * delivered to the subscriber, and no view is involved.
 */
fun downloadUrlBlur(context: Context,url: String,iterations: Int,blurRadius: Int,subscriber:BaseBitmapDataSubscriber){
    try {
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
            .setPostprocessor(IterativeBoxBlurPostProcessor(iterations,blurRadius))
            .setProgressiveRenderingEnabled(true)
            .build()
        // context is passed as the caller context of the pipeline request.
        val datasource = Fresco.getImagePipeline()
            .fetchDecodedImage(imageRequest, context)
        // With CallerThreadExecutor the subscriber runs on whichever pipeline thread delivers the
        // result. It must post to the main thread before touching views, and copy the bitmap if it
        // needs it after the callback returns.
        datasource.subscribe(subscriber,CallerThreadExecutor.getInstance())
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Downloads the image over plain HTTP through downloadBitmap, without the Fresco pipeline. It
 * blocks the calling thread.
 */
fun getFrescoMainFile(url:String): Bitmap ?{
    return downloadBitmap(url)
}

/**
 * Returns null on any failure, because every exception is swallowed. That includes a bad URL, a
 * non-HTTP URL failing the HttpURLConnection cast, an I/O error, or bytes that cannot be decoded.
 */
private fun downloadBitmap(url:String):Bitmap? {
    Logs.loge("debug", "downloadBitmap url:$url")
    var bitmap: Bitmap? = null
    try {
        val myFileUrl = URL(url)
        val connection: URLConnection = myFileUrl.openConnection()
        // Asking for the identity encoding keeps the server from compressing the body, so the
        // reported content length refers to the bytes the stream actually yields.
        connection.setRequestProperty("Accept-Encoding", "identity")
        // The content length doubles as the buffer size. When the server sends none it is -1,
        // and the default buffer size is used instead.
        val contentLength: Int = (connection as HttpURLConnection).contentLength
        // Reading contentLength already opened the connection, so this connect() has no further
        // effect.
        connection.connect()
        val inputStream = connection.inputStream
        // For example, a 350000-byte response gets a 350000-byte buffer. A length of -1 or 0 falls
        // back to the BufferedInputStream default.
        val bufferedInputStream = if (contentLength > 0) BufferedInputStream(inputStream, contentLength) else BufferedInputStream(inputStream)
        // decodeStream returns null when the bytes are not a decodable image, and that null is
        // passed on to the caller.
        bitmap = BitmapFactory.decodeStream(bufferedInputStream)
        bufferedInputStream.close()
        inputStream.close()
    } catch (e: Exception) {
    }
    return bitmap
}

/**
 * Downloads url into the app's external "tmp" files directory and returns the saved path.
 */
private fun downloadImage2Local(url: String):String {
    val fileExt = AppUtil.getFileExtensionFromUrl(url)
    // The file name is a fresh UUID plus the URL's extension. A URL without a readable extension
    // gets the name "<uuid>.jpg".
    val fileName = RequestHelper.genUUID() + "." + fileExt.ifEmpty { "jpg" }
    var downloadFile: File? = null
    try {
        val myFileUrl = URL(url)
        val connection: URLConnection = myFileUrl.openConnection()
        connection.setRequestProperty("Accept-Encoding", "identity")
        connection.connect()
        val inputStream = connection.inputStream
        // The File object is assigned before any byte is written. From this point on, a failure
        // still returns its path, even though the file may be missing or only partly written.
        downloadFile = File(ContextUtil.getContext().getExternalFilesDir("tmp"), fileName)

        val output = FileOutputStream(downloadFile)

        // Only a copy that returns more than zero takes the early return that also closes the
        // input stream.
        if (FileUtilsToQ.copy(inputStream, output) > 0) {
            inputStream.close()
            return downloadFile.absolutePath
        }
    } catch (e: Exception) {
        Logs.loge("debug", "download bitmap :$e")
    }
    // An empty string means the failure came before a target file was chosen, for example a
    // malformed URL or a failed connection.
    return if (downloadFile == null) {
        ""
    } else {
        downloadFile.absolutePath
    }
}

// dir 保存路径
private fun downloadImage2Local(url: String,dir: String):String {
    // Behaves like the single-argument version, except that it writes into dir and registers a
    // successful download with the media scanner.
    val fileExt = AppUtil.getFileExtensionFromUrl(url)
    val fileName = RequestHelper.genUUID() + "." + fileExt.ifEmpty { "jpg" }
    var downloadFile: File? = null
    try {
        val myFileUrl = URL(url)
        val connection: URLConnection = myFileUrl.openConnection()
        connection.setRequestProperty("Accept-Encoding", "identity")
        connection.connect()
        val inputStream = connection.inputStream
        // dir must already exist, because FileOutputStream does not create missing parent
        // directories.
        downloadFile = File(dir,fileName)
        val output = FileOutputStream(downloadFile)

        if (FileUtilsToQ.copy(inputStream, output) > 0) {
            inputStream.close()
            // 更新至Mediastore
            MediaScannerConnection.scanFile(ContextUtil.getContext(), arrayOf(downloadFile.absolutePath),null,null)
            return downloadFile.absolutePath
        }
    } catch (e: Exception) {
        Logs.loge("debug", "download bitmap :$e")
    }
    return if (downloadFile == null) {
        ""
    } else {
        downloadFile.absolutePath
    }
}


/**
 * Shows imagePath at a fixed width and lets the height follow the image's aspect ratio once the
 * final image is known.
 */
fun showImage(simpleDraweeView: SimpleDraweeView, imagePath: String, imageWidth: Int) {
    val layoutParams = simpleDraweeView.layoutParams
    val baseControllerListener: ControllerListener<ImageInfo> =
        object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                anim: Animatable?
            ) {
                if (imageInfo == null) {
                    return
                }
                val height = imageInfo.height
                val width = imageInfo.width
                layoutParams.width = imageWidth
                // The product is computed in Int before the float division. A 800x600 image with
                // imageWidth 400 gives 600*400/800f = 300, so the view becomes 400x300.
                layoutParams.height = (height * imageWidth / width.toFloat()).toInt()
                simpleDraweeView.layoutParams = layoutParams
                Logs.loge(
                    "debug",
                    "width:" + layoutParams.width + ",height:" + layoutParams.height
                )
            }

            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {

            }

            // Load failures are only printed, and the view keeps its previous size.
            override fun onFailure(id: String?, throwable: Throwable) {
                (throwable as java.lang.Throwable).printStackTrace()
            }
        }
    val draweeController = Fresco.newDraweeControllerBuilder()
        .setAutoPlayAnimations(true)//能够通过如果图片类型为Gif图，则能实现动画效果
        .setControllerListener(baseControllerListener)
        .setUri(Uri.parse(imagePath))
        .build()

    simpleDraweeView.controller = draweeController
}

/**
 * Resizes the view to imageWidth with a proportional height. For very tall images it then reloads
 * through showBigImage.
 */
fun getImageSize(
    simpleDraweeView: SimpleDraweeView,
    imagePath: String,
    imageWidth: Int
) {
    val layoutParams = simpleDraweeView.layoutParams

    val baseControllerListener: ControllerListener<ImageInfo> =
        object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                anim: Animatable?
            ) {
                Logs.loge("debug", "onFinalImageSet")
                if (imageInfo == null) {
                    return
                }
                val height = imageInfo.height
                val width = imageInfo.width
                layoutParams.width = imageWidth
                layoutParams.height = (height * imageWidth / width.toFloat()).toInt()
                simpleDraweeView.layoutParams = layoutParams
                Logs.loge("debug","height:$height,width:$width")
                // A height at least five times the width counts as a long image. For example,
                // 200x1200 has ratio 6, and with imageWidth 300 the view is 300x1800 before
                // showBigImage reloads it at that size.
                if (height / width.toFloat() >= 5){
                    showBigImage(
                        simpleDraweeView,
                        imagePath,
                        layoutParams.width,
                        layoutParams.height
                    )
                }
            }
        }

    // This controller sets no old controller and no auto-play. The controller from showBigImage
    // has no listener, so the reload does not trigger this check again.
    val draweeController = Fresco.newDraweeControllerBuilder()
        .setControllerListener(baseControllerListener)
        .setUri(Uri.parse(imagePath))
        .build()

    simpleDraweeView.controller = draweeController
}



/**
 * Reloads imagePath at width x height with progressive rendering, replacing the view's current
 * controller.
 */
fun showBigImage(
    simpleDraweeView: SimpleDraweeView,
    imagePath: String,
    width: Int,
    height: Int
){

    // The third ResizeOptions argument raises the maximum decoded bitmap dimension to 10240, so
    // long images keep more of their resolution than the library default allows.
    val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imagePath))
        .setProgressiveRenderingEnabled(true)//支持图片渐进式加载
        .setResizeOptions(ResizeOptions(width, height, 10240f)) //图片缩放，修改图片的尺寸
        .build()

    val draweeController = Fresco.newDraweeControllerBuilder()
        .setAutoPlayAnimations(true)//能够通过如果图片类型为Gif图，则能实现动画效果
        .setImageRequest(request)
        .build()

    simpleDraweeView.controller = draweeController
}


/**
 * A rounded version of showImage. The Number radii are converted to Float, so Int or Double values
 * can be passed directly.
 */
fun showImage(simpleDraweeView: SimpleDraweeView, imagePath: String, imageWidth: Int,topLeft:Number,topRight:Number,bottomRight:Number,bottomLeft:Number) {
    val layoutParams = simpleDraweeView.layoutParams
    val baseControllerListener: ControllerListener<ImageInfo> =
        object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                anim: Animatable?
            ) {
                if (imageInfo == null) {
                    return
                }
                val height = imageInfo.height
                val width = imageInfo.width
                layoutParams.width = imageWidth
                layoutParams.height = (height * imageWidth / width.toFloat()).toInt()
                simpleDraweeView.layoutParams = layoutParams
            }

            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                Logs.logi("TAG", "Intermediate image received")
            }

            override fun onFailure(id: String?, throwable: Throwable) {
                (throwable as java.lang.Throwable).printStackTrace()
            }
        }

    // The same overlay-color rounding and CENTER_CROP as the other rounded helpers. The hierarchy
    // is set before the controller.
    val roundingParams = RoundingParams()
    roundingParams.setCornersRadii(topLeft.toFloat(),topRight.toFloat(),bottomRight.toFloat(),bottomLeft.toFloat())
    roundingParams.setOverlayColor(-0x1)
    val hierarchy =
        GenericDraweeHierarchyBuilder(ContextUtil.getContext().resources).build()
    hierarchy.roundingParams = roundingParams
    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP

    simpleDraweeView.hierarchy = hierarchy

    val draweeController = Fresco.newDraweeControllerBuilder()
        .setAutoPlayAnimations(true)
        .setControllerListener(baseControllerListener)
        .setUri(Uri.parse(imagePath))
        .build()
    simpleDraweeView.controller = draweeController
}

// imageHeight 最终图片高度
fun showImageWithHeight(simpleDraweeView: SimpleDraweeView, imagePath: String, imageHeight: Int) {
    // Fixes the height and derives the width from the image's aspect ratio.
    val layoutParams = simpleDraweeView.layoutParams
    val baseControllerListener: ControllerListener<ImageInfo> =
        object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                anim: Animatable?
            ) {
                if (imageInfo == null) {
                    return
                }
                val height = imageInfo.height
                val width = imageInfo.width
                Logs.loge("debug","width:$width,height:$height")
                // Uses integer arithmetic only, truncated toward zero. For example, 1000x700 with
                // imageHeight 300 gives 300000/700 = 428.
                layoutParams.width = width*imageHeight/height
                Logs.loge("debug","layoutParams.width:${layoutParams.width}")
                layoutParams.height = imageHeight
                Logs.loge("debug","layoutParams.height:$imageHeight")
                simpleDraweeView.layoutParams = layoutParams
            }

            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                Logs.logi("TAG", "Intermediate image received")
            }

            override fun onFailure(id: String?, throwable: Throwable) {
                (throwable as java.lang.Throwable).printStackTrace()
            }
        }

    val draweeController = Fresco.newDraweeControllerBuilder()
        .setControllerListener(baseControllerListener)
        .setUri(Uri.parse(imagePath))
        .build()
    simpleDraweeView.controller = draweeController
}

/**
 * Returns once every ImageBean has been processed. Each bean's bitmap is set from its compressed
 * file on success and stays unchanged on error.
 */
@Suppress("BlockingMethodInNonBlockingContext")
fun downloadMultiImages(images:List<ImageBean>) {
    // 以同步方式下载图片

    /**
     * 协程并发下载，CountDownLatch等待全部压缩完成
     */
    val countDown = CountDownLatch(images.size)
    for (imageBean in images) {
        // Each image gets its own coroutine in a new scope that is not tied to the caller. The
        // downloads therefore run concurrently and cannot be cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            // Luban compresses into the external "compress" directory. Files below the ignoreBy
            // threshold are passed through, and the filter keeps Luban from trying an empty path.
            val localUrl = downloadImage2Local(imageBean.url)
            // 图片压缩
            // 采用Luban库
            Luban.with(ContextUtil.getContext())
                .load(localUrl)
                .ignoreBy(2500)
                .setTargetDir(ContextUtil.getContext().getExternalFilesDir("compress")?.absolutePath)
                .filter { path: String ->
                    !TextUtils.isEmpty(
                        path
                    )
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    // Decoding here keeps a full bitmap in memory for every image until the bean
                    // is released.
                    override fun onSuccess(file: File?) {
                        if (file != null) {
                            imageBean.bitmap = BitmapFactory.decodeFile(file.absolutePath)
                        }
                        // Success and error each count down exactly once, which keeps the latch
                        // total equal to images.size.
                        countDown.countDown()
                    }

                    override fun onError(e: Throwable?) {
                        // A compression failure shows a toast and still counts down the latch.
                        AppUtil.showShort("\u56fe\u7247\u538b\u7f29\u5931\u8d25")
                        countDown.countDown()
                    }
                }).launch()
        }
    }
    // Blocks the calling thread until the latch reaches zero. The count drops once per image in
    // onSuccess or onError, so this returns once every image has finished. Call it
    // off the main thread.
    countDown.await()
}


/**
 * 下载多个文件
 */
fun downloadMultiFiles(files:List<String>,listener: OnDownloadListener){
    // 获取图片保存目录
    listener.onStartDownload()
    // Files are saved in the shared Pictures directory. The app cache directory is used only if
    // that call yields null.
    val saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)?.absolutePath ?: ContextUtil.getContext().cacheDir.path

    // Runs in a new IO scope that is not tied to the caller, so the function returns immediately
    // while the downloads continue.
    CoroutineScope(Dispatchers.IO).launch {
        for (file in files){
            // Each async is awaited at once, so the files download one at a time in list order
            // rather than in parallel.
            async {downloadImage2Local(file, saveDir)}.await()
        }
        // 访问主线程
        withContext(Dispatchers.Main){
            // Called once after the loop, whether or not each download succeeded, because failures
            // inside downloadImage2Local are only logged.
            listener.onDownloadSuccess()
        }
    }

}

/**
 * 下载多个图片
 * 该API返回一个序列，能够及时为应用提供下载好的图片
 */
@Suppress("BlockingMethodInNonBlockingContext")
fun downloadMultiImagesV2(images:List<ImageBean>):Sequence<ImageBean> = sequence<ImageBean> {
    // The sequence is lazy. Nothing downloads until it is iterated, each element downloads on the
    // iterating thread when it is requested, and iterating again downloads everything again.
    for (imageBean in images) {
        val localPath = downloadImage2Local(imageBean.url)
        // decodeFile returns null for an empty or unreadable path, so a failed download yields a
        // bean with a null bitmap instead of stopping the sequence.
        imageBean.bitmap = BitmapFactory.decodeFile(localPath)
        yield(imageBean)
    }
}



/**
 * Writes bitmap as a JPEG at quality 100 under parentpath, or under the public Pictures directory
 * when parentpath is null, and returns the target path.
 */
@Suppress("UNUSED_EXPRESSION")
fun saveAsBitmap(context: Context,bitmap: Bitmap,parentpath: File?,folderName: String?, fileName_: String?):String {
    var path = parentpath
    if (path == null)path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    // A missing name becomes the current time in milliseconds plus ".jpg", for example
    // "1712345678901.jpg".
    val fileName = if (fileName_.isNullOrEmpty())  System.currentTimeMillis().toString()+".jpg" else  fileName_
    // folderName adds one subdirectory level, as in Pictures/folderName/fileName.
    val file = File(path,if (folderName.isNullOrEmpty()) fileName else "$folderName/$fileName")
    val parent = file.parentFile
    // The folder is created before writing, because FileOutputStream fails if the parent directory
    // is missing.
    parent!!.mkdirs()

    // Only FileNotFoundException is caught. In that case nothing is written, but the path is still
    // returned.
    try {
        // Save the bitmap to the file
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, FileOutputStream(file))

        // Make the saved file visible in the gallery
        MediaScannerConnection.scanFile(context, arrayOf(file.toString()), null, null)
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    }
    // 回收bitmap内存
    bitmap.recycle()
    // The bitmap has been recycled at this point, so the caller must not draw or reuse it after
    // this call.
    return file.absolutePath
}

/**
 * Saves under the public Pictures directory by passing a null parent path.
 */
fun saveAsBitmap(context: Context,bitmap: Bitmap,folderName: String?, fileName_: String?):String {
    return saveAsBitmap(context,bitmap,
        null,
        folderName,
        fileName_
    )
}
