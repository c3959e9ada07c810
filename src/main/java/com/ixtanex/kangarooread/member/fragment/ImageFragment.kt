/*
 * Full-screen viewer for one image, whose path or URL arrives as the "image" argument. Glide first
 * decodes the image into a bitmap only to measure its shape. Images at least five times taller
 * than wide go to `SubsamplingScaleImageView` with that bitmap. All others are loaded again
 * through Fresco into the zoomable `PhotoDraweeView`. The progress bar shown at start is hidden by
 * whichever path finishes.
 */
package com.ixtanex.kangarooread.member.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import me.relex.photodraweeview.PhotoDraweeView

/**
 * 用于展示大图fragment
 */
class ImageFragment : BaseFragment() {

    /**
     * Filled in `onCreateView` from the "image" argument, before the base class builds the view;
     * stays empty when the argument is missing.
     */
    var imageUrl = ""

    override fun initView(contentView: View?) {
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        if (context != null) {
            Glide.with(context!!).asBitmap().load(imageUrl).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Height over width: a 1000×6000 bitmap gives 6.0 and takes the scale-view
                    // branch, while 1000×3000 gives 3.0 and goes to Fresco.
                    val aspectRatio = resource.height.toFloat() / resource.width.toFloat()
                    if (aspectRatio >= 5) {
                        view?.findViewById<PhotoDraweeView>(R.id.image)?.visibility = View.GONE
                        view?.findViewById<SubsamplingScaleImageView>(R.id.scale_image)?.visibility =
                            View.VISIBLE
                        view?.findViewById<SubsamplingScaleImageView>(R.id.scale_image)?.setImage(ImageSource.bitmap(resource))
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    } else {
                        view?.findViewById<SubsamplingScaleImageView>(R.id.scale_image)?.visibility = View.GONE
                        view?.findViewById<PhotoDraweeView>(R.id.image)?.let {
                            it.visibility = View.VISIBLE
                            // This branch does not reuse the Glide bitmap; `setImage` fetches the
                            // image again by URL through Fresco.
                            setImage()
                        }
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
        }
    }

    // 大图显示加载的大图
    private fun setImage() {
        // A tap anywhere on the photo closes the hosting activity.
        view!!.findViewById<PhotoDraweeView>(R.id.image).setOnPhotoTapListener { view, x, y ->
            activity?.finish()
        }
        // Any value starting with "http" (which includes "https") is parsed as a URL; anything
        // else is treated as a local file path under a file scheme.
        val uri = if (imageUrl.toLowerCase().startsWith("http") || imageUrl.toLowerCase()
                .startsWith("https")
        ) {
            Uri.parse(imageUrl)
        } else {
            Uri.Builder().scheme("file").path(imageUrl).build()
        }
        // Resize options make Fresco decode at no more than the screen size, which keeps large
        // photos within memory.
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
            .setLocalThumbnailPreviewsEnabled(true)
            .setResizeOptions(ResizeOptions(BaseActivity.screenWidth, BaseActivity.screenHeight))
            .build()

        val controller = Fresco.newDraweeControllerBuilder()
        controller.imageRequest = imageRequest
        // Passing the old controller lets Fresco reuse it instead of building a fresh one each
        // time.
        controller.oldController = view!!.findViewById<PhotoDraweeView>(R.id.image).controller
        controller.autoPlayAnimations = true
        controller.controllerListener = object : BaseControllerListener<ImageInfo>() {
            override fun onRelease(s: String?) {
                super.onRelease(s)
            }

            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                // Reached once Fresco has the final image, so the spinner is hidden only here on
                // this path.
                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (imageInfo != null) {
                    // Giving the real pixel size lets `PhotoDraweeView` scale and zoom with the
                    // correct aspect ratio.
                    view?.findViewById<PhotoDraweeView>(R.id.image)
                        ?.update(imageInfo.width, imageInfo.height)
                }
            }
        }
        view!!.findViewById<PhotoDraweeView>(R.id.image).controller = controller.build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.apply {
            // A missing or null "image" entry leaves `imageUrl` empty.
            this.getString("image")?.apply {
                imageUrl = this
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragmet_image_detail
    }

    override fun initData() {
    }
}
