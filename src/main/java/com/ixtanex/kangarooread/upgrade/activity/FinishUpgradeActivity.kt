/*
 * Shows the completion screen after an upgrade, using one server response to fill a header card
 * and to draw a shareable certificate image. onCreate starts the request. On success, the callback
 * first sets the header views, then passes the same bean to showImage. showImage picks a
 * share-view builder, renders it to a Bitmap and shows it. The bitmap is kept in the bitmap field
 * so the save button can reuse it and onDestroy can recycle it.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.share.CertificationLevelShareView
import com.ixtanex.kangarooread.components.share.CertificationRole2ShareView
import com.ixtanex.kangarooread.components.share.CertificationRole3ShareView
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeFinishBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.lihang.ShadowLayout

class FinishUpgradeActivity : CommonActivity() {
    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_finish_upgrade
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing is drawn from data until this request answers, so both the header and the image
        // depend on its success callback.
        getOverUpdateInfo()
    }

    /**
     * Builds exactly one share view from the bean and renders it with createImage(). The result is
     * stored in the shared bitmap field, and the save button is wired only when rendering returned
     * a bitmap.
     */
    private fun showImage(pData: UpgradeFinishBean) {
        var bmp: Bitmap?
        val s = if (pData.level > 0) {
            CertificationLevelShareView.Builder().apply {
                setUserName(pData.realName)
                // The upgrade time is formatted as a year-and-month string, and the role branches
                // below use the same pattern.
                setTime(DateUtils.getDate2String(pData.upgradeTime, "yyyy年MM月"))
                setLevel(pData.levelStr)
                // The level picks the background: 1–3 use iv_level_1, 4–5 use iv_level_4 and 6
                // uses iv_level_6. Any other positive level falls back to iv_level_1. For example,
                // level 5 gets iv_level_4.
                setBackgroundRes(
                    when (pData.level) {
                        1, 2, 3 -> {
                            R.mipmap.iv_level_1
                        }
                        4, 5 -> {
                            R.mipmap.iv_level_4
                        }
                        6 -> {
                            R.mipmap.iv_level_6
                        }
                        else -> {
                            R.mipmap.iv_level_1
                        }
                    }
                )
            }.build().apply {
                // bmp is assigned inside apply on the built view, so after this expression bmp
                // holds whatever createImage() returned.
                bmp = createImage()
            }
        } else {
            // toRole 2 gets the Role2 certificate. Every other value, not only 3, gets the Role3
            // certificate.
            if(pData.toRole == 2){
                CertificationRole2ShareView.Builder().apply {
                    userName = pData.realName
                    time = DateUtils.getDate2String(pData.upgradeTime, "yyyy年MM月")
                }.build().apply {
                    bmp = createImage()
                }
            }else{
                CertificationRole3ShareView.Builder().apply {
                    userName = pData.realName
                    time = DateUtils.getDate2String(pData.upgradeTime, "yyyy年MM月")
                }.build().apply {
                    bmp = createImage()
                }
            }


        }

        // The bitmap is copied into the field so that onDestroy can recycle it later.
        bitmap = bmp
        if (bitmap != null) {
            findViewById<AppCompatImageView>(R.id.img).setImageBitmap(bitmap)
            findViewById<CustomButton>(R.id.btn).setOnClickListener {
                bitmap?.let {
                    // The bitmap may already be recycled by onDestroy, and saving it then would
                    // fail, so a recycled bitmap is skipped.
                    if (!it.isRecycled) {
                        DownloadBitmap2LocalUtils(applicationContext, null).downloadBitmap(it)
                    }
                }
            }
        }
    }

    private fun getOverUpdateInfo() {
        // Both callbacks dismiss this dialog, so every outcome of the request closes it.
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.GET_OVER_UPDATE_INFO,
            object : RequestHelper.OnDataBack<UpgradeFinishBean> {
                override fun onData(
                    pData: UpgradeFinishBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    if (pData != null) {
                        // The same positive-level rule as showImage chooses the header: the
                        // service header is shown and the plain header is hidden.
                        if (pData.level > 0) {
                            findViewById<ShadowLayout>(R.id.sl_header_new_service).visibility =
                                View.VISIBLE
                            findViewById<ShadowLayout>(R.id.sl_header).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_nickname_new).text = pData.realName
                            findViewById<TextView>(R.id.tv_level_title).text = pData.levelStr
                            // The superior's level and name lines appear only when superiorLevel
                            // is non-empty. Their text is still set either way.
                            findViewById<TextView>(R.id.tv_superior_level).visibility =
                                if (pData.superiorLevel.isNotEmpty()) View.VISIBLE else View.GONE
                            findViewById<TextView>(R.id.tv_superior_name).visibility =
                                if (pData.superiorLevel.isNotEmpty()) View.VISIBLE else View.GONE
                            findViewById<TextView>(R.id.tv_superior_level).text =
                                "请前往企业微信联系您的${pData.superiorLevel}"
                            findViewById<TextView>(R.id.tv_superior_name).text = pData.superiorName
                        } else {
                            findViewById<ShadowLayout>(R.id.sl_header_new_service).visibility =
                                View.GONE
                            findViewById<ShadowLayout>(R.id.sl_header).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_nickname).text = pData.realName
                            findViewById<TextView>(R.id.tv_no).text = pData.no.toString()
                            findViewById<TextView>(R.id.tv_team_title).text = pData.teamTitle
                            findViewById<TextView>(R.id.tv_user_title).text = pData.userTitle
                            // A number of 0 hides the number and its unit and switches the lead-in
                            // text. Any other value shows both, for example no = 12 shows "12"
                            // beside its unit.
                            if (pData.no == 0) {
                                findViewById<TextView>(R.id.tv_upgrade).text = "成为好奇说的"
                                findViewById<TextView>(R.id.tv_no).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_unit).visibility = View.GONE
                            } else {
                                findViewById<TextView>(R.id.tv_upgrade).text = "成为好奇说第"
                                findViewById<TextView>(R.id.tv_no).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_unit).visibility = View.VISIBLE
                            }
                        }

                        // This runs after the header is filled and only for a non-null bean. A
                        // null bean leaves the screen empty with no message.
                        showImage(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // A failure without a status object closes the dialog and shows nothing.
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Holds the rendered certificate. It is set in showImage, read by the save button and released
     * in onDestroy.
     */
    private var bitmap: Bitmap? = null
    override fun onDestroy() {
        super.onDestroy()
        bitmap?.let {
            // The field is cleared only when this call recycles the bitmap. An already recycled
            // bitmap keeps its reference.
            if (!it.isRecycled) {
                it.recycle()
                bitmap = null
            }
        }
    }
}
