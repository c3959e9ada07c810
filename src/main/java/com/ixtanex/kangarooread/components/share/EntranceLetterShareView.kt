/*
 * Builds an entrance-letter share image. A Builder collects a name, a background bitmap and
 * start-of-camp time and date strings. The constructor copies these into fields, inflates
 * share_entrance_letter into this view and fills its child views. Callers create it through the
 * companion build with a Builder lambda, and call recycle when finished so the background bitmap
 * is freed after the parent's cleanup.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R

class EntranceLetterShareView (builder: Builder) : ShareView(750, 1334) {
    internal var backgroundBitmap: Bitmap? = null
    internal var startCampTime: String? = null
    internal var startCampYear: String? = null
    internal var startCampMonth: String? = null
    internal var startCampDay: String? = null

    init {
        userName = builder.userName
        backgroundBitmap = builder.backgroundBitmap
        startCampTime = builder.startCampTime
        startCampYear = builder.startCampYear
        startCampMonth = builder.startCampMonth
        startCampDay = builder.startCampDay

        val view = View.inflate(context, R.layout.share_entrance_letter, this)
        // An empty name leaves tv_name with whatever text the layout already gives it.
        if (userName.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tv_name).text = userName
        }
        view.findViewById<ImageView>(R.id.background).setImageBitmap(backgroundBitmap)
        view.findViewById<TextView>(R.id.tv_time).text = startCampTime
        view.findViewById<TextView>(R.id.tv_year).text = startCampYear
        view.findViewById<TextView>(R.id.tv_month).text = startCampMonth
        view.findViewById<TextView>(R.id.tv_day).text = startCampDay
    }

    override fun recycle() {
        super.recycle()
        // The isRecycled check keeps a bitmap from being recycled twice, and a null background is
        // skipped.
        if (null != backgroundBitmap && !backgroundBitmap!!.isRecycled) {
            backgroundBitmap!!.recycle()
        }
    }

    class Builder {
        internal var userName: String? = null
        internal var backgroundBitmap: Bitmap? = null
        internal var startCampTime: String? = null
        internal var startCampYear: String? = null
        internal var startCampMonth: String? = null
        internal var startCampDay: String? = null

        fun build() = EntranceLetterShareView(this)
    }

    companion object {
        /**
         * Runs the caller's lambda on a fresh Builder and then constructs the view, so any field
         * the lambda does not set stays null.
         */
        fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }
}
