/*
 * Static helpers that move bytes between streams, byte arrays and files. readBinaryStream drains a
 * stream into memory and closes it, and writeFile writes a byte array to a file through a buffer;
 * both catch I/O errors themselves. copy hands off to copyLarge, which loops with an 8192-byte
 * buffer until read returns -1 and counts the bytes moved, and lets IOException reach the caller.
 */
package com.ixtanex.kangarooread.utils

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class FileUtilsToQ {
    companion object {
        /**
         * 把二进制流转化为byte字节数组
         *
         * @param stream 输入流
         * @param byteCount 缓冲区大小，小于等于0时使用4096
         * @return 字节数组
         */
        fun readBinaryStream(stream: InputStream, byteCount: Int): ByteArray {
            val output = ByteArrayOutputStream()
            try {
                val buffer = ByteArray(if (byteCount > 0) byteCount else 4096)
                var len = -1
                // The loop ends only when read returns -1. If a read throws, the bytes gathered so
                // far are still returned, so the caller gets a truncated array rather than an
                // error.
                while (stream.read(buffer).also { len = it } >= 0) {
                    output.write(buffer, 0, len)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    // The stream is closed here whether or not reading succeeded, so callers
                    // cannot reuse it.
                    stream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return output.toByteArray()
        }

        /**
         * Returns false if opening, writing, flushing or closing throws; the file may then hold
         * partial content.
         */
        fun writeFile(cachedFile: File, data: ByteArray): Boolean {
            var bos: BufferedOutputStream? = null
            try {
                bos = BufferedOutputStream(FileOutputStream(cachedFile))
                bos.write(data)
                bos.flush()
            } catch (e: Exception) {
                return false
            } finally {
                try {
                    bos?.close()
                } catch (e: Exception) {
                    return false
                }
            }
            return true
        }

        @Throws(IOException::class)
        fun copy(input: InputStream?, output: OutputStream?): Int {
            if (output == null) {
                return 0
            }
            val count: Long = copyLarge(input, output)
            // If 3 GB are copied, the count exceeds Int.MAX_VALUE and -1 is returned instead of a
            // wrapped negative number, though every byte was still copied.
            return if (count > Int.MAX_VALUE) {
                -1
            } else count.toInt()
        }

        @Throws(IOException::class)
        fun copyLarge(input: InputStream?, output: OutputStream): Long {
            return copyLarge(input, output, ByteArray(8192))
        }

        @Throws(IOException::class)
        fun copyLarge(input: InputStream?, output: OutputStream, buffer: ByteArray?): Long {
            var count: Long = 0
            var n = 0
            // A null input or buffer copies nothing and returns 0.
            if (input != null && buffer != null) {
                while (input.read(buffer).also { n = it } >= 0) {
                    output.write(buffer, 0, n)
                    count += n.toLong()
                }
                return count
            }
            return count
        }
    }
}
