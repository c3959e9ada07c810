/*
 * Shows a bottom sheet holding a command string, which is copied to the clipboard as soon as the
 * popup is built, even before it is shown. The top area and the close icon only dismiss. The
 * WEIXIN button dismisses, resolves an Activity from the context, and then either launches the app
 * for a fixed package name or shows a short message when the share SDK reports it is not
 * installed.
 */
package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.IntentUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import razerdp.basepopup.BasePopupWindow

class AppCommandPopup(private val context: Context, private val str: String) : BasePopupWindow(context) {
    init {
        AppUtil.copyText(str)
        findViewById<TextView>(R.id.tv_command).text = str
        findViewById<View>(R.id.top).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.btn_wechat).setOnClickListener {
            dismiss()
            // The launch below is started from an Activity, so a non-Activity context is mapped to
            // the Activity it belongs to; if none is found, the ?. call skips the launch.
            val activity = if (context is Activity) context else
                ActivityUtils.getActivityByContext(context)
            val isInstall = UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.WEIXIN)
            if (isInstall) {
                activity?.startActivity(IntentUtils.getLaunchAppIntent("com.tencent.mm"))
            } else {
                AppUtil.showShort("请先安装微信")
            }
        }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_app_command)

    /**
     * Slides in from one full height below to its resting place over 200 ms; the dismiss animation
     * is the reverse.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }
}
