/*
 * Shows the camp completion image for the camp id passed in the intent, and the download button
 * opens an image preview of the certificate and footprint images. onCreate wires the button first,
 * then starts two independent requests. One request loads the camp info into overCampInfo and
 * draws it. The other records the lesson and, when the server returns a value, posts a
 * milestone-dialog event. Taps on the button are ignored until the first request has stored
 * overCampInfo.
 */
package com.ixtanex.kangarooread.course.activity

import android.os.Bundle
import android.util.ArrayMap
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.course.entity.OverCampInfoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showImage
import kotlinx.android.synthetic.main.activity_download_certification.*
import org.greenrobot.eventbus.EventBus

class DownloadCertificationActivity : CommonActivity() {
    /**
     * Intent extras "id", "id_" and "id__" carry the camp, sub-class and course ids; a missing
     * extra reads as 0 and is sent in the requests as is.
     */
    private val campId by lazy { intent.getIntExtra("id", 0) }
    private val subClassId by lazy { intent.getIntExtra("id_", 0) }
    private val courseId by lazy { intent.getIntExtra("id__", 0) }

    /**
     * Stays null until getOverCampPic succeeds; the button handler and setView both return early
     * while it is null.
     */
    private var overCampInfo: OverCampInfoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btn_download.setOnClickListener {
            val info = overCampInfo ?: return@setOnClickListener
            // The two string fields are checked first, so a toast is shown instead of an empty
            // preview.
            if (info.certificateUrl.isEmpty() && info.upgradeFootprintImage.isEmpty()) {
                AppUtil.showShort("暂无下载证书")
                return@setOnClickListener
            }
            val list: ArrayList<String> = ArrayList()
            // Each list is added only when its matching string field is non-empty. With both
            // present the certificate images come first, so preview index 0 opens on the first
            // certificate image.
            if (info.certificateUrl.isNotEmpty()) {
                list.addAll(info.certificateUrlList)
            }
            if (info.upgradeFootprintImage.isNotEmpty()) {
                list.addAll(info.upgradeFootprintImageList)
            }
            IntentHelper.showImagePreviewActivity(applicationContext, list, 0)
        }
        getOverCampPic()
        lessonRecord()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_download_certification
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    private fun setView() {
        val info = overCampInfo ?: return
        // 345 dp is converted to pixels for the current screen density and passed as the size to
        // showImage.
        val size = ConvertUtils.dp2px(345.0f)
        showImage(sd_img, info.imgUrl, size)
    }

    private fun getOverCampPic() {
        showProgressDialog()

        val map = ArrayMap<String, Any>()
        map["campId"] = campId

        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_OVER_CAMP_PIC
                , object : RequestHelper.OnDataBack<OverCampInfoBean> {
            override fun onData(pData: OverCampInfoBean?, hasMore: Boolean?, dataCount: String?) {
                // The dialog opened in getOverCampPic is dismissed on both the success path and
                // the failure path.
                dismissProgressDialog()
                pData?.let {
                    overCampInfo = it
                    setView()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    //学习记录
    private fun lessonRecord() {
        val map = ArrayMap<String, Any>()
        map["campaignId"] = campId
        map["subCourseId"] = subClassId
        map["courseId"] = courseId

        RequestHelper.doBaseRequest(this, 1, map, null, Urls.LESSON_RECORD_V2,
                object : RequestHelper.OnDataBack<Int?> {
                    override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                        // Any non-null result triggers the event, whatever its value; the event
                        // carries an empty string and the sub-class id.
                        pData?.let {
                            EventBus.getDefault().post(EventBusNotice.ShowMilestoneDialog("", subClassId))
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })

    }

}
