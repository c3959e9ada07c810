/*
 * Shows a student's certificate exam record for one campaign and sub-course: personal details, ID
 * photos, an optional remark, two scores and the final result. CommonActivity drives layout and
 * action-bar setup through the overridden hooks. onCreate then requests the class data once, and a
 * progress dialog stays up until either the data or the failure callback runs. The campaign and
 * sub-course ids come from the launching intent.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.course.entity.UserClassInfoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

class Get2680ResultActivity : CommonActivity() {

    /**
     * Read lazily from the "id" extra on first use; it defaults to 0 when the extra is absent, and
     * that 0 is still sent in the request.
     */
    private val campId by lazy { intent.getIntExtra("id", 0) }

    /**
     * Comes from the "id_" extra, also defaulting to 0.
     */
    private val subCourseId by lazy { intent.getIntExtra("id_", 0) }

    override fun getLayoutId(): Int {
        return R.layout.activity_get_result
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFDA61")
    }

    override fun showActionBar(): Boolean {
        return true
    }


    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String? {
        // Sets the title view's maximum width to the full screen width each time the title is
        // requested.
        mActionBar.findViewById<TextView>(R.id.tv_title).maxWidth = BaseActivity.screenWidth
        return "证书考试"
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, including recreation after a configuration change, because no
        // saved state is read.
        getUserClassInfo()
    }

    private fun getUserClassInfo(){
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["campaignId"] = campId
        map["subCourseId"] = subCourseId
        // Posts both ids to Urls.GET_CLASS_DATA_DETAIL; the reply arrives in one of the two
        // callbacks below, and each closes the progress dialog first.
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.GET_CLASS_DATA_DETAIL,
            object : RequestHelper.OnDataBack<UserClassInfoBean> {
                override fun onData(pData: UserClassInfoBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // With a null payload the dialog still closes, but every view keeps its layout
                    // default.
                    pData?.let {
                        findViewById<TextView>(R.id.tv_name).text = pData.realName
                        findViewById<TextView>(R.id.tv_phone).text = pData.phone
                        // Gender code 1 shows 男; any other value shows 女.
                        findViewById<TextView>(R.id.tv_sex).text = if (pData.gender == 1) "男" else "女"
                        findViewById<TextView>(R.id.tv_id_no).text = pData.identifyNo
                        findViewById<TextView>(R.id.tv_education).text = pData.education
                        findViewById<TextView>(R.id.tv_native_place).text = pData.hometown
                        // Province, city, county and street address are joined with no separator.
                        findViewById<TextView>(R.id.tv_address).text = "${pData.province}${pData.city}${pData.county}${pData.address}"
                        findViewById<SimpleDraweeView>(R.id.sd_identification).setImageURI(pData.idFront)
                        findViewById<SimpleDraweeView>(R.id.sd_identification_back).setImageURI(pData.idBack)
                        findViewById<SimpleDraweeView>(R.id.sd_certification_avatar).setImageURI(pData.certificationAvatar)
                        // The remark title row and the remark box are hidden or shown together,
                        // depending on whether userRemark is empty.
                        findViewById<LinearLayout>(R.id.ll_remark_title).visibility = if (pData.userRemark.isEmpty()) View.GONE else View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_remark_text).visibility = if (pData.userRemark.isEmpty()) View.GONE else View.VISIBLE
                        findViewById<TextView>(R.id.tv_user_remark).text = pData.userRemark
                        // score_1 holds the handwriting score and score_2 the practice score, both
                        // shown as received.
                        findViewById<TextView>(R.id.score_1).text = pData.handwritingScore
                        findViewById<TextView>(R.id.score_2).text = pData.practiceScore
                        findViewById<TextView>(R.id.exam_status).text = pData.finalResult
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // A null status closes the dialog without a message; otherwise the returned
                    // message goes to AppUtil.showShort.
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

}
