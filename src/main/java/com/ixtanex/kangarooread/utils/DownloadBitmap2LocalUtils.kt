/*
 * Saves a Bitmap to the device gallery and reports success through OnDownloadBitmapListener. Below
 * API 29 it first requests storage read and write permission through AndPermission, keeping the
 * bitmap in a field until onSucceed saves it with saveAsBitmap under "ixtanex". From API 29 it
 * writes a JPEG straight into MediaStore under DCIM/ixtanex without asking. In both paths the
 * toast and listener callback run on Main.
 */
package com.ixtanex.kangarooread.utils

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import com.ixtanex.kangarooread.utils.AppUtil.showShort
import com.ixtanex.kangarooread.utils.fresco.saveAsBitmap
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @Description: 下载图片到本地
 */
class DownloadBitmap2LocalUtils(private val context : Context, private val listener: OnDownloadBitmapListener?) : PermissionListener{
    /**
     * Request code matched in onSucceed and onFailed; permission results carrying any other code
     * are ignored.
     */
    private val permission_image = 10001
    /**
     * Holds the bitmap between the permission request and its result callback.
     */
    private var bitmap : Bitmap? = null

    fun downloadBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        if (Build.VERSION.SDK_INT < 29) {
            AndPermission.with(context)
                    .requestCode(permission_image)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start()
        } else {
            val resolver = context.contentResolver
            val values = ContentValues()
            // The display name is the current epoch milliseconds.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis().toString())
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/ixtanex")
            // If insert or openOutputStream returns null, nothing is written and neither the toast
            // nor the listener fires.
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                resolver.openOutputStream(uri)?.use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                    GlobalScope.launch(Dispatchers.Main) {
                        showShort("图片已保存")
                        listener?.onDownloadBitmapSuccess()
                    }
                }
            }
        }

    }

    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        when (requestCode) {
            permission_image -> {
                // Saves whatever bitmap the latest downloadBitmap call stored; if it is null
                // nothing happens.
                bitmap?.let {
                    saveAsBitmap(context, it, "ixtanex", null)
                    GlobalScope.launch(Dispatchers.Main) {
                        showShort("图片已保存")
                        listener?.onDownloadBitmapSuccess()
                    }
                }
            }
        }
    }

    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        when (requestCode) {
            permission_image -> {
                // On denial only a toast is shown; the listener is not called.
                GlobalScope.launch(Dispatchers.Main) {
                    showShort("权限授予失败")
                }
            }
        }
    }
    interface OnDownloadBitmapListener{

        fun onDownloadBitmapSuccess()
    }
}
