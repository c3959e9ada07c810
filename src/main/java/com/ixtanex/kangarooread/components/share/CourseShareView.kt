/*
 * Builds a course share card: the Builder collects user, QR and course data, and the constructor
 * copies that data into fields. It then passes the layout and user info to the ShareView base
 * through setInfo, inflates the layout and fills in the course views. A started course and a
 * course not yet started show different lines, and recycle frees the course bitmap after the base
 * cleanup.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R

/**
 * 课程分享图调用方法
 *
 * CourseShareView.build {
 * userName = ""
 * userAvatarBitmap = null
 * qrCodeBitmap = null
 * courseBitmap = null
 * courseTitle = ""
 * courseContent = ""
 * isStarted = false
 * startTime = ""
 * favoriteCount = 0
 * }
 */
class CourseShareView(builder: CourseShareView.Builder) : ShareView(750, 1334) {

    companion object {
        /**
         * Runs the block on a new Builder and builds from it, so any property left unset keeps the
         * Builder default.
         */
        inline fun build(block: CourseShareView.Builder.() -> Unit) = CourseShareView.Builder().apply(block).build()
    }

    /*
    课程图片
     */
    internal var courseBitmap: Bitmap? = null
    /*
    课程标题
     */
    internal var courseTitle: String? = null
    /*
    课程内容
     */
    internal var courseContent: String? = null
    /*
    是否开课
     */
    internal var isStarted: Boolean = false
    /*
    开课时间
     */
    internal var startTime: String = ""
    /*
    收藏人数
     */
    internal var favoriteCount: Int = 0

    init {
        this.userName = builder.userName
        this.userAvatarBitmap = builder.userAvatarBitmap
        this.qrCodeBitmap = builder.qrCodeBitmap
        this.courseBitmap = builder.courseBitmap
        this.courseTitle = builder.courseTitle
        this.courseContent = builder.courseContent
        this.isStarted = builder.isStarted
        this.startTime = builder.startTime
        this.favoriteCount = builder.favoriteCount
        // Base-class setup comes first, and the inflate below uses res from the base class rather
        // than the layout id passed here.
        setInfo(R.layout.share_course, userAvatarBitmap, qrCodeBitmap, userName, "邀请你来听课")
        val view = inflate(context, res, this)
        view.findViewById<ImageView>(R.id.iv_course_img).setImageBitmap(courseBitmap)
        view.findViewById<TextView>(R.id.tv_course_title).text = courseTitle
        view.findViewById<TextView>(R.id.tv_course_content).text = courseContent
        // Only one of these two views is visible at a time. A started course hides the start time
        // and shows the learner count, while isStarted=false shows startTime and hides the count.
        // Both texts are still set below.
        view.findViewById<TextView>(R.id.tv_course_start_time).visibility = if (isStarted) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_course_favorite_count).visibility = if (isStarted) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_course_start_time).text = startTime
        // favoriteCount 12 renders as 已有12人学习.
        view.findViewById<TextView>(R.id.tv_course_favorite_count).text = "已有${favoriteCount}人学习"
    }


    /**
     * Runs the base cleanup first and then recycles courseBitmap. A recycled bitmap can no longer
     * be drawn, so call this only once the card is no longer rendered.
     */
    override fun recycle() {
        super.recycle()
        courseBitmap?.recycle()
    }

    class Builder {
        internal var userName: String? = null
        internal var userAvatarBitmap: Bitmap? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var courseBitmap: Bitmap? = null
        internal var courseTitle: String? = null
        internal var courseContent: String? = null
        internal var isStarted: Boolean = false
        internal var startTime: String = ""
        internal var favoriteCount: Int = 0
        fun build() = CourseShareView(this)
    }
}
