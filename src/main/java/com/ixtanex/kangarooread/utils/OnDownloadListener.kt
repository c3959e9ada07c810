/*
 * Callbacks reporting when a download starts, succeeds or fails.
 */
package com.ixtanex.kangarooread.utils

interface OnDownloadListener {
    /**
     * 开始下载时
     */
    fun onStartDownload()

    /**
     * 下载成功时
     */
    fun onDownloadSuccess()

    /**
     * 下载失败时
     */
    fun onDownloadFail()
}
