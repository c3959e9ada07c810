/*
 * Builds a course-finish share image from a name, a time and a title. The Builder collects them,
 * and the constructor copies them and writes them into the share_get_course_finish layout.
 */
package com.ixtanex.kangarooread.components.share

import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R

class GetCourseFinishShareView (builder: Builder) : ShareView(600, 865) {
    internal var time: String? = null
    internal var title: String? = null

    init {
        userName = builder.userName
        time = builder.time
        title = builder.title

        val view = View.inflate(context, R.layout.share_get_course_finish, this)
        view.findViewById<TextView>(R.id.tv_name).text = userName
        view.findViewById<TextView>(R.id.tv_time).text = time
        view.findViewById<TextView>(R.id.title).text = title
    }

    class Builder {
        internal var userName: String? = null
        internal var title: String? = null
        internal var time: String? = null

        fun build() = GetCourseFinishShareView(this)
    }

    companion object {
        /**
         * Applies the caller's lambda to a new Builder, then constructs the view; values left
         * unset stay null.
         */
        fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }
}
