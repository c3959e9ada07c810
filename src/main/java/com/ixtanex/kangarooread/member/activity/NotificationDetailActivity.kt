/*
 * Shows one notification, fetched by the int passed in the intent extra "id": its title, formatted
 * time, body text and an optional vertical list of images. onCreate starts the GET_NEWS_INFO
 * request. On success, setView fills the views and wires each image to a full-screen preview. On
 * failure, the server's message is shown as a short toast.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.entity.NotificationBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.getImageSize

class NotificationDetailActivity : CommonActivity() {

    /**
     * Read lazily from the "id" extra. A missing extra yields 0, which is still sent as the
     * request argument.
     */
    private val notificationId by lazy {
        intent.getIntExtra("id", 0)
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "通知"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notification_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getNewsInfo()
    }

    /**
     * Runs only after a successful response with a non-null body.
     */
    private fun setView(pData: NotificationBean) {
        val tvTitle = findViewById<TextView>(R.id.tv_notification_title)
        val tvTime = findViewById<TextView>(R.id.tv_notification_time)
        val tvContent = findViewById<TextView>(R.id.tv_notification_content)

        tvTitle.text = pData.title
        tvTime.text = DateUtils.getDate2String(pData.createTime, "MM月dd日 HH:mm")
        // The <br> tags are removed outright rather than turned into line breaks, so the text on
        // either side of each tag runs together.
        tvContent.text = pData.content.replace("<br>", "")

        // Without images the method stops here, and rv_imgs gets no layout manager or adapter from
        // this code.
        if (pData.images.isEmpty()) {
            return
        }

        findViewById<RecyclerView>(R.id.rv_imgs).layoutManager = LinearLayoutManager(this.applicationContext)
        // Each image is sized to the screen width minus 40dp; for example, a 1080px screen at
        // density 3 gives 1080 - 120 = 960px. A tap opens the preview over the whole image list,
        // starting at the tapped position. The cast that follows holds because this adapter was
        // just set.
        findViewById<RecyclerView>(R.id.rv_imgs).adapter = object : CommonAdapter<String>(R.layout.item_image, pData.images) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                item?.let {
                    val image = helper.getView<View>(R.id.image)
                    getImageSize(image as SimpleDraweeView, it, BaseActivity.screenWidth - ConvertUtils.dp2px(40f))
                }
            }
        }

        (findViewById<RecyclerView>(R.id.rv_imgs).adapter as CommonAdapter<*>).setOnItemClickListener { _, _, position ->
            IntentHelper.showImagePreviewActivity(this.applicationContext, pData.images, position, false)
        }
    }

    private fun getNewsInfo() {
        showProgressDialog()

        // The id is sent as the only string in the argument array. The progress dialog is
        // dismissed in both callbacks, so it closes on success and on failure.
        RequestHelper.doBaseRequest(this@NotificationDetailActivity, 0, null, arrayOf(notificationId.toString()), Urls.GET_NEWS_INFO, object : RequestHelper.OnDataBack<NotificationBean> {
            override fun onData(pData: NotificationBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null body still closes the dialog but leaves every view unfilled.
                pData?.let { setView(it) }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) AppUtil.showShort(resultStatus.message)
            }

        })
    }
}
