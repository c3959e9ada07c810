/*
 * A Flutter page for the user's superior. Opening it clears the stored SUPERIOR_FLAG preference,
 * and a tap on the QR code in Flutter opens a native preview of that code.
 */
package com.ixtanex.kangarooread

import android.os.Bundle
import com.ixtanex.kangarooread.base.base_activity.BaseFlutterActivity
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 专属领读者/故事妈妈（Flutter 页面，route = Routes.getSuperiorPage()）
 */
class SuperiorFlutterActivity : BaseFlutterActivity() {

    /**
     * Not immersive and not on the event bus, so the base class leaves the status bar alone and
     * registers no subscribers.
     */
    override fun isImmerse(): Boolean = false

    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 进入后清除"我的"页上级入口的提示
        SpUtils.putBoolean(this, "SUPERIOR_FLAG", false)
    }

    override fun tapQRCode(call: MethodCall, result: MethodChannel.Result) {
        super.tapQRCode(call, result)
        // 预览上级的二维码
        IntentHelper.showImagePreviewActivity(applicationContext, mutableListOf(call.arguments.toString()), 0)
        // Replying with an empty string ends the Flutter-side method call.
        result.success("")
    }
}
