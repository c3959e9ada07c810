/*
 * Holds one share image: its url, a blur flag and the bitmap that BookWallShareView later binds
 * and recycles.
 */
package com.ixtanex.kangarooread.components.share.entity

import android.graphics.Bitmap

class ImageBean {
    private var rawUrl: String
    var isBlur = false

    /**
     * An empty url yields a fixed placeholder URL instead.
     */
    val url: String
        get() = if (rawUrl.isEmpty()) "https://cdn.app.example/mp-assets/no_data.png" else rawUrl
    var bitmap: Bitmap? = null

    constructor(url: String) {
        rawUrl = url
    }

    constructor(url: String, isBlur: Boolean) {
        rawUrl = url
        this.isBlur = isBlur
    }
}
