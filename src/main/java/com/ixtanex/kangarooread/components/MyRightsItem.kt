/*
 * Shows one device-status entry from a DeviceStatusBean and turns taps on its three buttons into
 * navigation. Each constructor inflates the layout into this view and wires the buttons to
 * onClick, and setData stores the bean and rebinds the views through initView. onClick reads the
 * stored bean, so setData must run before any tap. Taps on the manager or description buttons may
 * first fetch data. The progress dialog shows only when the host is a BaseActivity, and both
 * callbacks dismiss it before navigating or showing the failure message.
 */
package com.ixtanex.kangarooread.components

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.device.entity.DeviceInfoBean
import com.ixtanex.kangarooread.member.entity.DeviceStatusBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.order.entity.IdBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.popup.SubscribeDetailPopup

class MyRightsItem : FrameLayout, View.OnClickListener {
    /**
     * Stays null until setData; initView returns early on null, but onClick dereferences it
     * unconditionally.
     */
    private var bean: DeviceStatusBean? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Attaching to this with the true flag makes the inflated views children of this layout,
        // so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_my_rights, this, true)
        init()
    }

    private fun init() {
        // Underlines the description link; all three buttons share this view's onClick.
        findViewById<TextView>(R.id.btn_des).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.btn_des).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_detail).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn_manager).setOnClickListener(this)
    }

    fun setData(bean: DeviceStatusBean) {
        // Calling again with a new bean rebinds from scratch, since initView resets the text and
        // visibility of each view it touches.
        this.bean = bean
        initView()
    }

    private fun initView() {
        if (bean == null) {
            return
        }
        findViewById<SimpleDraweeView>(R.id.sd_avatar).setImageURI(bean!!.coverImage)
        // INVISIBLE rather than GONE keeps the button's space in the layout when hidden.
        findViewById<CustomButton>(R.id.btn_manager).visibility =
            if (bean!!.showBtn) VISIBLE else INVISIBLE
        // An empty label falls back to the default button text.
        val btnStr =
            if (bean!!.btnLabel.length > 0) bean!!.btnLabel else "管理"
        findViewById<CustomButton>(R.id.btn_manager).text = btnStr
        findViewById<TextView>(R.id.tv_name).text = bean!!.title
        // Status 6 gets its own text color; all other statuses share the second one.
        findViewById<TextView>(R.id.tv_des).setTextColor(
            if (bean!!.deviceStatus == 6) android.graphics.Color.parseColor(
                "#75310E"
            ) else android.graphics.Color.parseColor("#999999")
        )
        // The description is the default; statuses 1, 2, 3 and 6 overwrite it below, and any other
        // status keeps it.
        findViewById<TextView>(R.id.tv_des).text = bean!!.description
        // Hidden first; the returnStatus branch below decides whether it shows.
        findViewById<TextView>(R.id.btn_des).visibility = GONE
        when (bean!!.deviceStatus) {
            1 -> findViewById<TextView>(R.id.tv_des).text = "待绑定"
            2 -> {
                val curMonth = bean!!.deviceCurrentMonth
                val maxMonth = bean!!.deviceMaxMonth
                // For example, curMonth 3 and maxMonth 12 give the fixed words with 3/12 between
                // them.
                findViewById<TextView>(R.id.tv_des).text =
                    "已连续订阅 " + curMonth + "/" + maxMonth + " 个月"
            }
            3 -> findViewById<TextView>(R.id.tv_des).text = "用户专属"
            6 -> findViewById<TextView>(R.id.tv_des).text = "服务已过期"
        }
        // Statuses 1 to 3 show the link with its arrow, and 4 shows the text without the arrow. 0
        // or any other value hides both, and onClick acts only on 1 to 3.
        when (bean!!.returnStatus) {
            0 -> {
                findViewById<TextView>(R.id.btn_des).text = ""
                findViewById<AppCompatImageView>(R.id.iv_arrow).visibility = GONE
                findViewById<TextView>(R.id.btn_des).visibility = GONE
            }
            1 -> {
                findViewById<TextView>(R.id.btn_des).text = "有设备待归还，寄回"
                findViewById<AppCompatImageView>(R.id.iv_arrow).visibility = VISIBLE
                findViewById<TextView>(R.id.btn_des).visibility = VISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.btn_des).text = "待验收"
                findViewById<AppCompatImageView>(R.id.iv_arrow).visibility = VISIBLE
                findViewById<TextView>(R.id.btn_des).visibility = VISIBLE
            }
            3 -> {
                findViewById<TextView>(R.id.btn_des).text = "未通过验收"
                findViewById<AppCompatImageView>(R.id.iv_arrow).visibility = VISIBLE
                findViewById<TextView>(R.id.btn_des).visibility = VISIBLE
            }
            4 -> {
                findViewById<TextView>(R.id.btn_des).text = "验收完成"
                findViewById<AppCompatImageView>(R.id.iv_arrow).visibility = GONE
                findViewById<TextView>(R.id.btn_des).visibility = VISIBLE
            }
            else -> {
                findViewById<AppCompatImageView>(R.id.iv_arrow).visibility = GONE
                findViewById<TextView>(R.id.btn_des).visibility = GONE
            }
        }
    }

    /**
     * 获取设备信息
     */
    private fun getDeviceInfo() {
        // Both callbacks dismiss the dialog under the same BaseActivity check.
        if (context is BaseActivity) {
            (context as BaseActivity).showProgressDialog()
        }
        // Requests Urls.DEVICE_MANAGER and navigates according to whether device info comes back.
        RequestHelper.doBaseRequest(
            context,
            0,
            null,
            null,
            Urls.DEVICE_MANAGER,
            object :
                RequestHelper.OnDataBack<DeviceInfoBean?> {
                override fun onData(
                    pData: DeviceInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?,
                ) {
                    if (context is BaseActivity) {
                        (context as BaseActivity).dismissProgressDialog()
                    }
                    // Non-null device info opens the device manager screen; a null result opens
                    // device choosing instead.
                    if (pData != null) {
                        IntentHelper.showDeviceManagerActivity(context)
                    } else {
                        IntentHelper.showDeviceChooseActivity(context)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (context is BaseActivity) {
                        (context as BaseActivity).dismissProgressDialog()
                    }
                    // A null status dismisses the dialog with no message.
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Fetches the related order ids, then picks a detail screen by returnStatus, which onClick
     * passes as 2 or 3.
     */
    private fun getDamageId(returnStatus: Int) {
        if (context is BaseActivity) {
            (context as BaseActivity).showProgressDialog()
        }
        RequestHelper.doBaseRequest(
            context,
            0,
            null,
            null,
            Urls.GET_DAMAGE_ID,
            object :
                RequestHelper.OnDataBack<IdBean?> {
                override fun onData(
                    pData: IdBean?,
                    hasMore: Boolean?,
                    dataCount: String?,
                ) {
                    if (context is BaseActivity) {
                        (context as BaseActivity).dismissProgressDialog()
                    }
                    // A null result only dismisses the dialog; so does any returnStatus other than
                    // 2 or 3.
                    if (pData != null) {
                        if (returnStatus == 3) {
                            IntentHelper.showDamageReportDetailV2Activity(
                                context,
                                0,
                                pData.damageOrderId
                            )
                        } else if (returnStatus == 2) {
                            // A bagOrderId of 0 falls back to the order detail keyed by
                            // returnOrderId.
                            if (pData.bagOrderId != 0) {
                                IntentHelper.showBagDetailActivity(
                                    context,
                                    pData.bagOrderId,
                                    0,
                                )
                            } else {
                                IntentHelper.showOrderDetailActivity(
                                    context,
                                    34,
                                    pData.returnOrderId
                                )
                            }
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (context is BaseActivity) {
                        (context as BaseActivity).dismissProgressDialog()
                    }
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Every branch reads bean with !!, so a tap before setData throws.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Type 1 fetches device info to choose between the manage and choose screens; any
            // other type follows the bean's redirect type and URL.
            R.id.btn_manager -> if (bean!!.type == 1) {
                getDeviceInfo()
            } else {
                IntentHelper.jumpRedirectUrl(
                    context,
                    bean!!.redirectType, bean!!.redirectUrl, ""
                )
            }
            // Status 1 opens the return screen directly, while 2 and 3 go through getDamageId,
            // which branches again on the same value. Status 4 does nothing.
            R.id.btn_des -> if (bean!!.returnStatus == 1) {
                IntentHelper.showReturnDeviceActivity(context)
            } else if (bean!!.returnStatus == 2) {
                getDamageId(bean!!.returnStatus)
            } else if (bean!!.returnStatus == 3) {
                getDamageId(bean!!.returnStatus)
            }
            // The rules popup needs an Activity context; with any other context the tap is
            // ignored.
            R.id.btn_detail -> if (context is Activity) {
                SubscribeDetailPopup(context, bean!!.rules).showPopupWindow()
            }
            else -> {
            }
        }
    }
}
