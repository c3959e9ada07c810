/*
 * Shows the member's subscription screen: a header card with avatar, nickname, status styling and
 * an action button, above a list of rights rows. On each resume, getData requests
 * GET_NEW_SERVICE_RIGHTS through the base class's getList. Its onHandle callback fills the header
 * from the response and returns the rights list that becomes the rows. Refresh and load-more are
 * switched off, so data only reloads when the screen resumes.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.MyRightsItem
import com.ixtanex.kangarooread.member.entity.DeviceStatusBean
import com.ixtanex.kangarooread.member.entity.NewServiceSubscribeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

/** 新服务 我的订阅 */
class NewServiceSubscribeActivity : BaseAutoSetDataListV2Activity() {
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
        return "订阅会员"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    /**
     * Inflated once, on first use. The RecyclerView's parent is passed only to build layout params
     * (attachToRoot is false), because the adapter decides where the header goes. The same
     * instance is kept, so setHeaderView can find its child views again on every reload.
     */
    private val headerView by lazy {
        val root = findViewById<RecyclerView>(R.id.recyclerView)
        val layoutParent = root.parent as ViewGroup
        layoutInflater.inflate(R.layout.header_new_service_subscribe, layoutParent, false)
    }

    override fun setEmptyView(): View? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(16f), 0, ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setFooterView(): View? {
        return null
    }

    /**
     * Each row binds its DeviceStatusBean into the MyRightsItem view of item_rights; a null item
     * is skipped and the recycled row keeps its previous content.
     */
    private val adapter by lazy {
        object : CommonAdapter<DeviceStatusBean>(R.layout.item_rights, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: DeviceStatusBean?) {
                item?.let {
                    helper.getView<MyRightsItem>(R.id.layout).setData(it)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F9F9F9"))
        // With both disabled, onRefresh and onLoadmore are left empty, and data arrives only
        // through getData in onResume.
        setEnableRefresh(false)
        setEnableLoadmore(false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so coming back from the
        // service chooser opened by the header button shows the current status.
        getData()
    }

    /**
     * Called from getData's onHandle with non-null data; it binds the user fields and then picks
     * the card colours, images and texts by serviceStatus.
     */
    private fun setHeaderView(pData: NewServiceSubscribeBean) {
        // getData runs on each resume, so the header is attached only the first time; later calls
        // just rebind the existing views.
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView)
        }

        headerView.findViewById<SimpleDraweeView>(R.id.img).setImageURI(pData.avatar)
        val tvName = headerView.findViewById<TextView>(R.id.tv_name)
        tvName.text = pData.nickname

        val rlInfo = headerView.findViewById<View>(R.id.rl_info)
        val btnAutoPay = headerView.findViewById<CustomButton>(R.id.btn_auto_pay)
        val tvLevel = headerView.findViewById<TextView>(R.id.tv_level)
        val imgBackground = headerView.findViewById<ImageView>(R.id.bg_icon)
        val tvBottomLeft = headerView.findViewById<TextView>(R.id.tv_bottom_left)
        val tvBottomRight = headerView.findViewById<TextView>(R.id.tv_bottom_right)
        val tvNum = headerView.findViewById<TextView>(R.id.tv_num)

        btnAutoPay.visibility = if (pData.showAutoPayBtn) View.VISIBLE else View.GONE

        // Statuses 1 and 2 share the light gradient card and show the expiry date as yyyy-MM-dd,
        // and 2 also sets the button text. Status 3 greys the card and hides the bottom-left
        // label. Any other value leaves whatever styling the views already had.
        when (pData.serviceStatus) {
            1 -> {
                rlInfo.setBackgroundResource(R.drawable.bg_fff5e6_to_f1d9b6)
                imgBackground.setImageResource(R.mipmap.ic_new_service_background)
                tvName.setTextColor(Color.parseColor("#3F3122"))
                tvLevel.setTextColor(Color.parseColor("#786444"))
                tvLevel.text = "订阅有效期至${DateUtils.getDate2String(pData.expirationTime, "yyyy-MM-dd")}"
                // The remaining count and its label show only when leftCount is above zero:
                // leftCount 0 hides both, while 3 shows them with the text "3".
                tvBottomLeft.visibility = if (pData.leftCount > 0) View.VISIBLE else View.GONE
                tvNum.visibility = if (pData.leftCount > 0) View.VISIBLE else View.GONE
                tvNum.text = pData.leftCount.toString()
            }
            2 -> {
                rlInfo.setBackgroundResource(R.drawable.bg_fff5e6_to_f1d9b6)
                imgBackground.setImageResource(R.mipmap.ic_new_service_background)
                btnAutoPay.text = "开通自动续费"
                tvName.setTextColor(Color.parseColor("#3F3122"))
                tvLevel.setTextColor(Color.parseColor("#786444"))
                tvLevel.text = "订阅有效期至${DateUtils.getDate2String(pData.expirationTime, "yyyy-MM-dd")}"
                tvBottomLeft.visibility = if (pData.leftCount > 0) View.VISIBLE else View.GONE
                tvNum.visibility = if (pData.leftCount > 0) View.VISIBLE else View.GONE
                tvNum.text = pData.leftCount.toString()
            }
            3 -> {  //已过期
                rlInfo.setBackgroundResource(R.drawable.bg_e9e9e9_10dp)
                btnAutoPay.text = "马上续费"
                tvName.setTextColor(Color.parseColor("#333333"))
                tvLevel.setTextColor(Color.parseColor("#888888"))
                tvLevel.text = "订阅服务已过期"
                imgBackground.setImageResource(R.mipmap.ic_new_service_background_gray)
                tvBottomLeft.visibility = View.GONE
            }
        }
        // These run after the status branch, so the server's btnTitle and serviceDesc replace the
        // button and level texts set there. autoPayTitle fills the bottom-right label in every
        // status.
        btnAutoPay.text = pData.btnTitle
        tvLevel.text = pData.serviceDesc
        tvBottomRight.text = pData.autoPayTitle
        btnAutoPay.setOnClickListener {
            IntentHelper.showChooseServiceActivity(applicationContext)
        }
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    private fun getSignPlan() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_SIGN_PLAN, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData == 11)
                    IntentHelper.showBuyCardActivity(this@NewServiceSubscribeActivity.applicationContext)
                else if (pData == 10)
                    IntentHelper.showUpgradeNewServiceActivity(this@NewServiceSubscribeActivity.applicationContext)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) AppUtil.showShort(resultStatus.message)
            }

        })
    }

    /**
     * Passes whether pageNum is 1 as getList's first argument, along with the rights URL and the
     * callback that maps the response.
     */
    private fun getData() {
        getList(pageNum == 1, 0, null, null, Urls.GET_NEW_SERVICE_RIGHTS, object : OnHandleJson<NewServiceSubscribeBean, DeviceStatusBean> {
            // Turns the response into list rows: the header is filled as a side effect, and the
            // rights list is returned. When the response or its rights is null, an empty list is
            // returned instead, so the adapter never receives null here.
            override fun onHandle(pData: NewServiceSubscribeBean?): List<DeviceStatusBean> {
                pData?.let { setHeaderView(it) }
                return pData?.rights ?: java.util.ArrayList()
            }
        })
    }

}
