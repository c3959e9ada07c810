/*
 * Shares a WeChat mini program card through the UMeng share SDK. A Builder, filled by fluent
 * setters or by the build DSL, is copied field by field into the instance in init. init also
 * switches the SDK to mini program preview mode when the stored HOST value is 1. share() then
 * assembles a UMMin from title, path and thumbnail, targets WEIXIN and starts sharing. The
 * activity is held only as a WeakReference, and share() does nothing once it has been cleared.
 */
package com.ixtanex.kangarooread.components.share.utils

import android.app.Activity
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.umeng.socialize.Config
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import java.lang.ref.WeakReference

class Share2WX(builder: Builder) {
    internal var mActivity: WeakReference<Activity>?
    internal var thumb: String?
    internal var title: String?
    internal var path: String?
    internal var description: String?
    internal var shareListener: UMShareListener?

    class Builder {
        @JvmField var mActivity: WeakReference<Activity>? = null
        @JvmField var thumb: String? = null
        @JvmField var title: String? = null
        @JvmField var path: String? = null
        @JvmField var description: String? = null
        @JvmField var shareListener: UMShareListener? = null

        // fluent setters for the callers that chain them (Kotlin and Java)
        fun setMActivity(v: WeakReference<Activity>?) = apply { mActivity = v }
        fun setThumb(v: String?) = apply { thumb = v }
        fun setTitle(v: String?) = apply { title = v }
        fun setPath(v: String?) = apply { path = v }
        fun setDescription(v: String?) = apply { description = v }
        fun setShareListener(v: UMShareListener?) = apply { shareListener = v }

        fun build(): Share2WX {
            return Share2WX(this)
        }
    }

    fun share() {
        // Returns silently when no activity was given or it has been garbage collected, so no
        // share is attempted.
        if (mActivity == null || mActivity!!.get() == null) return
        val umMin = UMMin("https://cdn.app.example/resource/apk/app-release.apk")
        // A non-empty thumb is treated as an image URL; otherwise the thumbnail is an image
        // AppUtil.shotActivity makes from the activity, passing 64dp converted to pixels.
        umMin.setThumb(
                if (thumb != null && thumb!!.isNotEmpty()) {
                    UMImage(mActivity!!.get(), thumb)
                } else UMImage(mActivity!!.get(), AppUtil.shotActivity(mActivity!!.get(), ConvertUtils.dp2px(64f))))
        // A null title or path leaves the UMMin values unchanged.
        if (title != null)
            umMin.title = title
        if (description != null) umMin.description = ""
        if (path != null)
            umMin.path = path
        umMin.setUserName("YOUR_MINI_PROGRAM_ID")
        val shareAction = ShareAction(mActivity!!.get())
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
        // A caller-supplied listener replaces the default entirely. The default one only shows a
        // progress dialog on start and dismisses it on result, error or cancel, and only when the
        // activity is a BaseActivity.
        shareAction.setCallback(shareListener
                ?: object : UMShareListener {
                    override fun onStart(platform: SHARE_MEDIA?) {
                        if (mActivity!!.get() is BaseActivity) {
                            (mActivity!!.get() as BaseActivity).showProgressDialog()
                        }
                    }

                    override fun onResult(platform: SHARE_MEDIA?) {
                        if (mActivity!!.get() is BaseActivity) {
                            (mActivity!!.get() as BaseActivity).dismissProgressDialog()
                        }
                    }

                    override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                        if (mActivity!!.get() is BaseActivity) {
                            (mActivity!!.get() as BaseActivity).dismissProgressDialog()
                        }
                    }

                    override fun onCancel(platform: SHARE_MEDIA?) {
                        if (mActivity!!.get() is BaseActivity) {
                            (mActivity!!.get() as BaseActivity).dismissProgressDialog()
                        }
                    }
                }).share()
    }

    companion object {
        /**
         * Lets Kotlin callers write Share2WX.build { title = ...; path = ... } and get a built
         * instance.
         */
        fun build(block: Builder.() -> Unit): Share2WX {
            return Builder().apply(block).build()
        }
    }

    init {
        mActivity = builder.mActivity
        thumb = builder.thumb
        title = builder.title
        path = builder.path
        description = builder.description
        shareListener = builder.shareListener
        // Use the mini program preview build when HOST is 1
        if (SpUtils.getInt(BaseApplication.getInstance(), "HOST", 0) == 1) {
            Config.setMiniPreView()
        }
    }
}
