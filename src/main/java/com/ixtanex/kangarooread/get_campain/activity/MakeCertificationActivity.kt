/*
 * Loads one user's certification record for a camp and shows it: personal details, ID and avatar
 * images, shipping address, certificate status and logistics. onCreate calls getUserClassInfo with
 * the camp id from the intent, and a successful response both fills the views and is kept in
 * userClassInfoBean. When the record has an express number, a logistics row shows it and tapping
 * the row opens logistics info for that number. When it has none, the estimated certificate date
 * is shown in its place.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.course.entity.UserClassInfoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils

import kotlinx.android.synthetic.main.activity_make_certification.*

class MakeCertificationActivity : CommonActivity() {

    // Read lazily from the "id" extra, or 0 if absent, on the first request.
    private val campId by lazy {
        intent.getIntExtra("id", 0)
    }
    // Stays null until a response arrives, so onClick ignores logistics taps until then.
    private var userClassInfoBean : UserClassInfoBean? = null

    override fun showActionBar(): Boolean = true
    override fun getActionBarTitle(): String? = ""
    override fun showBackBtn(): Boolean = true

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    override fun registerEventbus(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_make_certification

    override fun isImmerse(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getUserClassInfo()
    }

    private fun getUserClassInfo(){
        showProgressDialog()
        val map: MutableMap<String, Any?> = ArrayMap()
        map["campaignId"] = campId

        RequestHelper.doBaseRequest(this, 0, map, null
                , Urls.GET_CLASS_DATA_DETAIL
                , object : RequestHelper.OnDataBack<UserClassInfoBean> {
            override fun onData(pData: UserClassInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null){
                    userClassInfoBean = pData
                    tv_name.text = pData.realName
                    tv_phone.text = pData.phone
                    // Only gender 1 gets the first label, and any other value, 0 included, gets
                    // the second.
                    tv_sex.text = if(pData.gender == 1) "男" else "女"
                    tv_id_no.text = pData.identifyNo
                    tv_education.text = pData.education
                    tv_native_place.text = pData.hometown
                    // The province, city, county and street parts are joined with no separators.
                    tv_address.text = "收货地址：" + pData.province + pData.city + pData.county + pData.address
                    tv_info.text = "收货信息：" + pData.realName + " " + pData.phone
                    sd_identification.setImageURI(pData.idFront)
                    sd_identification_back.setImageURI(pData.idBack)
                    sd_certification_avatar.setImageURI(pData.certificationAvatar)
                    // rl_logistics and tv_cancel_dead_line use opposite conditions, so exactly one
                    // of them is visible: a non-empty expressNo shows the row and hides the
                    // deadline.
                    rl_logistics.setVisibility(if (pData.expressNo.isNotEmpty()) View.VISIBLE else View.GONE)
                    // The listener is set even while the row is hidden, and it routes taps to
                    // onClick below.
                    rl_logistics.setOnClickListener(this@MakeCertificationActivity)
                    tv_logistics.text = "物流单号：" + pData.expressNo
                    tv_status.text = pData.certificateStatus
                    tv_cancel_dead_line.setVisibility(if (pData.expressNo.isNotEmpty()) View.GONE else View.VISIBLE)
                    tv_cancel_dead_line.text = DateUtils.getDate2String(pData.makeCertificateTime, "预计出证时间yyyy年MM月dd日")
                }
            }

            // On failure nothing is stored, so the views keep their layout defaults and logistics
            // taps stay ignored.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun onClick(view: View?) {
        // The base class handles the click first, and only the logistics row is handled here.
        super.onClick(view)

        when(view?.id) {
            R.id.rl_logistics -> {
                userClassInfoBean ?: return
                // Passes the fixed value 20 together with the stored express number. The bean was
                // checked for null just above, so the !! cannot throw here.
                IntentHelper.showLogisticsInfoActivity(applicationContext, 20, userClassInfoBean!!.expressNo)
            }
        }
    }
}
