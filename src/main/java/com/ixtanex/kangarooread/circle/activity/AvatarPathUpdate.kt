/*
 * Shows a locally picked avatar file in the avatar view, then hands the same path to the
 * activity's compress step; nothing happens when the file is absent.
 */
package com.ixtanex.kangarooread.circle.activity

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import java.io.File

internal class AvatarPathUpdate(private val path: String, private val activity: CreateCircleActivityActivity) {

    suspend fun invokeSuspend() {
        if (File(path).exists()) {
            //此处加file://的作用是有那文件获取
            activity.findViewById<SimpleDraweeView>(R.id.sd_avatar_image).setImageURI("file://$path")
            activity.compress(path, activity.AVATAR_IMAGE)
        }
    }
}
