/*
 * Checks a video's bit rate with RxFFmpeg and, when it is above a fixed cap, re-encodes it with
 * H.264 into a new file. startCompress starts on the main dispatcher and calls onCompressStart. It
 * then hands off to compress, which moves the probing and command building to the IO dispatcher.
 * Every listener callback is relaunched on Dispatchers.Main, including the early success for
 * inputs under the cap. cancel calls exit on the same RxFFmpegInvoke.getInstance() that runs the
 * command.
 */
package com.ixtanex.kangarooread.utils.compress

import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.util.ArrayMap

import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.umeng.socialize.utils.ContextUtil

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompressVideoUtils(private val listener: OnCompressListener) {

    /**
     * This class always posts these callbacks on Dispatchers.Main. onCompressSuccess receives
     * either the untouched input path or the newly written file's path.
     */
    interface OnCompressListener {
        fun onCompressStart()
        fun onCompressSuccess(outputPath: String)
        fun onCompressProgress(progress: Int, progressTime: Long)
        fun onCompressError(message: String?)
        fun onCompressCancel()
    }

    private val retriever: MediaMetadataRetriever by lazy {
        MediaMetadataRetriever()
    }

    /**
     * Splits the getMediaInfo text on ";" and each item on "=". Items without "=" are dropped, and
     * a later duplicate key overwrites an earlier one. Only the part between the first and second
     * "=" is kept, so "a=b=c" stores a -> b.
     */
    fun getVideoInfo(path: String): Map<String, String> {
        val videoMap = ArrayMap<String, String>()
        val info = RxFFmpegInvoke.getInstance().getMediaInfo(path)
        info.split(";").forEach { item ->
            val dataList = item.split("=")
            if (dataList.size > 1) {
                videoMap[dataList[0]] = dataList[1]
                Logs.loge("debug", dataList[0] + "----" + dataList[1])
            }
        }
        return videoMap
    }


    /**
     * Any cancel notice reaches the listener only through the onCancel callback registered in
     * compress.
     */
    fun cancel() {
        RxFFmpegInvoke.getInstance().exit()
    }

    /**
     * Each call builds its own CoroutineScope on Main, so onCompressStart runs before compress
     * switches the work to IO.
     */
    fun startCompress(inputPath: String) {
        CoroutineScope(Dispatchers.Main).launch {
            Logs.loge("media", "---> start")
            listener.onCompressStart()
            compress(inputPath)
        }
    }

    /**
     * When called directly from a coroutine, onCompressStart is not sent; only the later success,
     * progress, cancel or error callbacks arrive.
     */
    suspend fun compress(inputPath: String) {
        withContext(Dispatchers.IO) {
            val videoMap = getVideoInfo(path = inputPath)
            val bitrateStr = videoMap["bit_rate"]
            var bitrate = 0
            if (bitrateStr != null) {
                // The text before the first "." (all of it when there is none) is parsed as an
                // integer, and that value is compared against maxBitrate in kbps. A non-numeric
                // value counts as 0, like a missing one.
                bitrate =
                    bitrateStr.substringBefore(".").toIntOrNull() ?: 0
            }

            Logs.loge("debug", "bitrateStr:" + videoMap["bit_rate"])
            Logs.loge("debug", "bitrate:$bitrate")
            // The cap is also the target passed to -b. For example, "1500.0" parses to 1500, which
            // is at or below 2097, so nothing is re-encoded, while "3000" is re-encoded.
            val maxBitrate = 2097// kbps
            // If bit_rate is missing or not a number, bitrate is 0, so the input is reported as
            // the output unchanged. Success is posted to Dispatchers.Main, like the FFmpeg
            // callbacks.
            if (bitrate <= maxBitrate) {
                CoroutineScope(Dispatchers.Main).launch {
                    listener.onCompressSuccess(outputPath = inputPath)
                }
                return@withContext
            }
            // The arguments are the input, a "2097k" target bit rate, 30 fps, and libx264 with the
            // superfast preset, with the output path appended last.
            val commandList = RxFFmpegCommandList()
            commandList.append("-i")
            commandList.append(inputPath)
            commandList.append("-b")
            commandList.append("${maxBitrate}k")
            commandList.append("-r")
            commandList.append("30")
            commandList.append("-vcodec")
            commandList.append("libx264")
            commandList.append("-preset")
            commandList.append("superfast")
            // The output keeps the input's extension, or mp4 when it is empty. It is named with
            // the current milliseconds and goes under the external "compress" files dir, falling
            // back to cacheDir when that dir is null.
            val extra = AppUtil.getFileExtensionFromUrl(inputPath)
            val outputPath = "${
                (ContextUtil.getContext().getExternalFilesDir("compress")
                    ?: ContextUtil.getContext().cacheDir).absolutePath
            }/" +
                    "${System.currentTimeMillis()}.${extra.ifEmpty { "mp4" }}"
            commandList.append(outputPath)

            RxFFmpegInvoke.getInstance()
                .runCommand(commandList.build(), object : RxFFmpegInvoke.IFFmpegListener {
                    override fun onFinish() {
                        Logs.loge("media", "---> finish")
                        // Registers the finished file with the media scanner, with no MIME types
                        // and no completion callback, before success is reported.
                        MediaScannerConnection.scanFile(
                            ContextUtil.getContext(),
                            arrayOf(outputPath),
                            null,
                            null
                        )
                        CoroutineScope(Dispatchers.Main).launch {
                            listener.onCompressSuccess(outputPath = outputPath)
                        }
                    }

                    // The progress values are passed to the listener unchanged.
                    override fun onProgress(progress: Int, progressTime: Long) {
                        Logs.loge(
                            "media",
                            "---> progress:$progress,progressTime:$progressTime"
                        )
                        CoroutineScope(Dispatchers.Main).launch {
                            listener.onCompressProgress(progress, progressTime)
                        }
                    }

                    override fun onCancel() {
                        Logs.loge("media", "---> cancel")
                        CoroutineScope(Dispatchers.Main).launch {
                            listener.onCompressCancel()
                        }
                    }

                    override fun onError(message: String?) {
                        Logs.loge("media", "---> error,$message")
                        CoroutineScope(Dispatchers.Main).launch {
                            listener.onCompressError(message)
                        }
                    }
                })
        }
    }


}
