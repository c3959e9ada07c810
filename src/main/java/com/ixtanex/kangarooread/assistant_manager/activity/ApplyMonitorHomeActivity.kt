/*
 * Shows an intro screen with a large background image and a button that opens the apply form in
 * APPLY_MONITOR mode. The background is decoded into a bitmap that the activity keeps, so
 * onDestroy can free it.
 */
package com.ixtanex.kangarooread.assistant_manager.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.utils.IntentHelper

class ApplyMonitorHomeActivity:CommonActivity() {

    override fun getLayoutId(): Int = R.layout.activity_apply_monitor_home

    override fun isImmerse(): Boolean = true

    override fun showBackBtn() = true

    override fun showActionBar() = true

    override fun getActionBarTitle() = "好奇说妈妈班委"

    override fun getActionBarBackgroundColor() = 0

    override fun registerEventbus() = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The image is decoded by hand instead of being set as a resource, so the activity holds a
        // reference it can recycle. decodeResource returns null if the image cannot be decoded.
        bitmap = BitmapFactory.decodeResource(resources, R.mipmap.bg_apply_assistant, null)

        if (bitmap !=null){
            findViewById<AppCompatImageView>(R.id.iv).setImageBitmap(bitmap)
        }

        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            IntentHelper.showApplyMonitorActivity(applicationContext,ApplyMonitorActivity.TYPE.APPLY_MONITOR)
        }
    }

    private var bitmap:Bitmap?=null
    override fun onDestroy() {
        super.onDestroy()
        // Recycling frees the pixel memory at once. The isRecycled check and the reset to null
        // keep a freed bitmap from being recycled again.
        if (bitmap !=null&& !bitmap!!.isRecycled){
            bitmap!!.recycle()
            bitmap = null
        }
    }

}
