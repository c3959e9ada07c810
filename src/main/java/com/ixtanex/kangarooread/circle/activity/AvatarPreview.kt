package com.ixtanex.kangarooread.circle.activity

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import java.io.File

// 显示头像预览
fun showAvatarPreview(path: String, activity: CreateOnlineActivityActivity) {
    // A missing file leaves the current preview and skips compression.
    if (!File(path).exists()) {
        return
    }
    activity.findViewById<SimpleDraweeView>(R.id.sd_avatar_image).setImageURI("file://$path")
    // Compression starts only after the preview is shown, tagged as AVATAR_IMAGE.
    activity.compress(path, activity.AVATAR_IMAGE)
}
