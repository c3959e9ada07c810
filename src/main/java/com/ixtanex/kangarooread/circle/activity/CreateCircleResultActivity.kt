/*
 * Fetches the outcome of a circle application when the screen opens and renders it. An approved
 * result shows a success icon and an image the user can save, and a rejected one shows the reason
 * with a button that reopens circle creation. onCreate starts circleEnrollResult, whose callback
 * calls setView only when data arrives. The button's behaviour is chosen inside setView from the
 * same status flag.
 */
package com.ixtanex.kangarooread.circle.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.entity.UpdateResultBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.getFrescoMainFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreateCircleResultActivity : CommonActivity() {
    /**
     * Read once on first use; it is 0 when the intent carries no id, which circleEnrollResult
     * treats as no circle filter.
     */
    private val circleId by lazy {
        intent.getIntExtra("id", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        circleEnrollResult()
    }

    private fun setView(pData: UpdateResultBean){
        // Every view here follows pData.status; for example, status false hides the image view and
        // turns the button into a re-apply action.
        findViewById<AppCompatImageView>(R.id.iv).setImageResource(if (pData.status) R.mipmap.ic_apply_monitor_success else R.mipmap.ic_apply_monitor_fail)
        findViewById<TextView>(R.id.tv_status).text = if (pData.status) "申请已通过" else "申请未通过"
        findViewById<TextView>(R.id.tv_remark).text = if (pData.status) "请添加小助手微信，进入好奇说圈主群一起交流学习吧～" else pData.reason
        findViewById<SimpleDraweeView>(R.id.sd).visibility = if (pData.status) View.VISIBLE else View.GONE
        findViewById<SimpleDraweeView>(R.id.sd).setImageURI(pData.url)
        findViewById<CustomButton>(R.id.btn).text = if (pData.status) "保存图片" else "重新申请"
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            if(pData.status){
                // An empty url leaves nothing to download, so the save tap is ignored.
                if(pData.url.isEmpty()){
                    return@setOnClickListener
                }
                // The image is fetched from Fresco on the IO dispatcher, off the main thread, and
                // a null result skips saving.
                CoroutineScope(Dispatchers.IO).launch {
                    val bitmap = getFrescoMainFile(pData.url)
                    bitmap?.run {
                        DownloadBitmap2LocalUtils(applicationContext, object : DownloadBitmap2LocalUtils.OnDownloadBitmapListener {
                            override fun onDownloadBitmapSuccess() {
                                // The bitmap is recycled only after the save reports success, and
                                // only if it is not already recycled.
                                if (!bitmap.isRecycled) {
                                    bitmap.recycle()
                                }
                            }
                        }).downloadBitmap(bitmap)
                    }
                }
            }else if(pData.circleId == 0){
                // A circleId of 0 in the result means there is no existing circle, so creation
                // starts fresh; otherwise the existing circle opens in modify mode.
                IntentHelper.showCreateCircleActivity(applicationContext)
            }else {
                IntentHelper.showCreateCircleActivity(applicationContext,CreateCircleActivity.MODE.MODIFY_CIRCLE,pData.circleId)
            }
        }
    }
    private fun circleEnrollResult(){
        val map = ArrayMap<String, Any>()
        // The circleId key is sent only for a nonzero id.
        if (circleId != 0) {
            map.put("circleId",circleId)
        }
        RequestHelper.doBaseRequest(this@CreateCircleResultActivity, 0, map, null, Urls.CIRCLE_ENROLL_RESULT, object : RequestHelper.OnDataBack<UpdateResultBean> {
            override fun onData(pData: UpdateResultBean?, hasMore: Boolean?, dataCount: String?) {
                // Both callbacks dismiss the progress dialog first; a null payload leaves the
                // layout untouched.
                dismissProgressDialog()
                pData?.run {
                    setView(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // On failure, the status message is shown as a toast only when a status object is
                // present.
                resultStatus?.run { AppUtil.showShort(message) }
            }
        })
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "圈子审核结果"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_circle_result
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

}
