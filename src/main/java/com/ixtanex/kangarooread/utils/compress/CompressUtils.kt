/*
 * Compresses a list of images with Luban into targetPath and returns the resulting files. get()
 * runs synchronously on the calling thread and throws IOException when compression fails.
 */
package com.ixtanex.kangarooread.utils.compress

import android.content.Context
import android.text.TextUtils
import java.io.File
import java.io.IOException
import top.zibin.luban.Luban

class CompressUtils {
    // 压缩图片，300KB以下的不压缩，空路径跳过
    @Throws(IOException::class)
    fun <T> compress(context: Context, list: List<T>, targetPath: String?): List<File> {
        return Luban.with(context).load(list).ignoreBy(300).setTargetDir(targetPath)
            .filter { path -> !TextUtils.isEmpty(path) }.get()
    }
}
