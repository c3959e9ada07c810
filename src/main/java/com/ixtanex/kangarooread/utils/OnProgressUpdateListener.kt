/*
 * Single callback that receives progress updates as an integer value.
 */
package com.ixtanex.kangarooread.utils

interface OnProgressUpdateListener {
    fun onProgress(progress: Int)
}
