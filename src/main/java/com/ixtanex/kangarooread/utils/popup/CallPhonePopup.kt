/*
 * Action sheet for one phone number. Every wired view sends its click to onClick, which dismisses
 * the popup and then places a call, copies the number, or does nothing more. Calling needs the
 * CALL_PHONE runtime permission, requested through AndPermission. A grant dials through
 * AppUtil.callPhone, and a denial shows a short toast.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import razerdp.basepopup.BasePopupWindow

//拨打电话弹窗
class CallPhonePopup(context: Context, private val phone: String) : BasePopupWindow(context),
    View.OnClickListener {
    init {
        findViewById<View>(R.id.tv_call).setOnClickListener(this)
        findViewById<View>(R.id.tv_copy).setOnClickListener(this)
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.out).setOnClickListener(this)
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_call_phone_select)

    // 拨打、复制或关闭
    override fun onClick(v: View?) {
        // A null view is ignored.
        v?.let {
            when (it.id) {
                R.id.tv_call -> { //拨打电话

                    dismiss()
                    // The popup is dismissed before the permission request starts, so the result
                    // callbacks run after it has closed; the request code comes back in both
                    // callbacks.
                    AndPermission.with(context)
                        .requestCode(MY_PERMISSIONS_REQUEST_CALL_PHONE)
                        .permission("android.permission.CALL_PHONE")
                        .callback(object : PermissionListener {
                            override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                                AppUtil.callPhone(context, phone)
                            }

                            override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                                AppUtil.showShort("权限授予失败")
                            }
                        })
                        .start()
                }

                R.id.tv_copy -> { //复制电话号码
                    dismiss()
                    AppUtil.copyString(context, phone)
                    AppUtil.showShort("已复制")
                }

                // The outside area and the cancel button share plain dismissal with no other
                // effect.
                R.id.out,
                R.id.tv_cancel -> {
                    dismiss()
                }
            }
        }
    }

    /**
     * Declared below init but read only in onClick, after construction has finished, so its value
     * is 1 by then.
     */
    private val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1
}
