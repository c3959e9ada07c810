/*
 * Shows one member's details in a header above a list of that member's order entries, with refresh
 * and load-more turned off. The adapter and the lazily inflated header are wired up in onCreate,
 * and the header is attached before getMemberDetailInfo sends the member id taken from the intent.
 * When the response arrives, setHeader fills the header's fields and listeners and the adapter's
 * rows are replaced. The header also offers a link to the invitor's own detail screen (only when
 * the FLAG extra is true), a confirm-then-call phone action guarded by a runtime permission, and a
 * copy-number button.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.MemberDetailBean
import com.ixtanex.kangarooread.member.entity.TeamInfo
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

class MemberManagerDetailActivity:BaseListActivity(){
    /**
     * Each row shows an entry's time and itemName; a null item leaves the row's views unbound.
     */
    private val adapter : CommonAdapter<TeamInfo> by lazy {
        object : CommonAdapter<TeamInfo>(R.layout.item_member_detail, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: TeamInfo?) {
                item?.let {
                    helper.setText(R.id.tv_time,it.time)
                            .setText(R.id.tv_name,it.itemName)
                }
            }
        }
    }
    /**
     * Read once from the "FLAG" extra, defaulting to false; it decides both whether the invitor
     * line shows an arrow and whether tapping it opens another detail screen.
     */
    private val canJumpInvitor by lazy {
        intent.getBooleanExtra("FLAG",false)
    }
    /**
     * Read from the "id" extra and sent as userId; a missing extra gives 0.
     */
    private val id : Int by lazy {
        intent.getIntExtra("id",0)
    }
    /**
     * Inflated against the recycler view's parent so its layout params resolve, with attachToRoot
     * false because the adapter adds it as a header; the first read must come after the layout
     * holding recyclerView exists.
     */
    private val headerView : View by lazy {
        layoutInflater.inflate(R.layout.header_member_manager_detail,findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)
    }


    /**
     * Left empty because onCreate disables load-more.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    /**
     * Left empty because onCreate disables refresh.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }


    override fun registerEventbus(): Boolean {
        return false
    }


    override fun getActionBarTitle(): String {
        return "会员管理详情"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called first, so headerView's lazy lookup of recyclerView further down runs only after
        // the base setup.
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F8F8F8"))
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        adapter.addHeaderView(headerView)
        // setBounds is needed because setCompoundDrawables draws using the drawable's own bounds,
        // and a drawable with no bounds set would not appear.
        val rightDrawable=resources.getDrawable(R.mipmap.ic_right_arrow_smallpng)
        rightDrawable.setBounds(0, 0, rightDrawable.minimumWidth, rightDrawable.minimumHeight)
        // Passing null for every side also clears any drawable the layout may have set.
        if (canJumpInvitor)
        {
            headerView.findViewById<TextView>(R.id.tv_invite_name).setCompoundDrawables(null,null,rightDrawable,null)
        }
        else{
            headerView.findViewById<TextView>(R.id.tv_invite_name).setCompoundDrawables(null,null,null,null)
        }
        // The header fields stay as inflated until this request answers.
        getMemberDetailInfo(id)
    }

    /**
     * Called once per successful response; each call replaces the click listeners so they capture
     * the newest pData.
     */
    private fun setHeader(pData: MemberDetailBean) {
        headerView.findViewById<TextView>(R.id.tv_invite_name).text="邀请人："+pData.invitorNickname
        headerView.findViewById<TextView>(R.id.tv_invite_name).setOnClickListener {
            // The listener is always attached but acts only when jumping is allowed, opening this
            // same screen for the invitor's user id.
            if (canJumpInvitor)
                IntentHelper.showMemberManagerDetailActivity(applicationContext,pData.invitorUserId)
        }
        val uri = Uri.parse(pData.avatar)
        // Decodes the avatar at 50dp by 50dp in pixels instead of at full size.
        showResizeImg(uri, headerView.findViewById<SimpleDraweeView>(R.id.sdv_avatar), ConvertUtils.dp2px(50F), ConvertUtils.dp2px(50F))
        headerView.findViewById<TextView>(R.id.tv_nick_name).text = pData.nickname
        headerView.findViewById<TextView>(R.id.tv_phone).text = pData.mobile
        headerView.findViewById<TextView>(R.id.tv_sub_status).text = "订阅状态：${pData.activeStatus}"
        headerView.findViewById<TextView>(R.id.tv_card_time).text = pData.availableDeadline
        // An empty leftBagCount string hides the line entirely rather than showing an empty label.
        headerView.findViewById<TextView>(R.id.tv_rest_bags).visibility=if (pData.leftBagCount.isNotEmpty()) View.VISIBLE else View.GONE
        headerView.findViewById<TextView>(R.id.tv_rest_bags).text = "剩余书袋：${pData.leftBagCount}"
        // Tapping the number opens a confirm dialog; OK requests CALL_PHONE with request code
        // MY_PERMISSIONS_REQUEST_CALL_PHONE, then either dials on grant or shows a toast on
        // denial; Cancel does nothing.
        headerView.findViewById<TextView>(R.id.tv_phone).setOnClickListener {
            DialogContent().run {
                title = "确认拨打${pData.mobile}？"
                CommonDialogFragment.newInstance(this).run {
                    setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            AndPermission.with(applicationContext)
                                    .requestCode(this@MemberManagerDetailActivity.MY_PERMISSIONS_REQUEST_CALL_PHONE)
                                    .permission("android.permission.CALL_PHONE")
                                    .callback(object : PermissionListener {
                                        override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                                            AppUtil.callPhone(applicationContext, pData.mobile)
                                        }

                                        override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                                            AppUtil.showShort("权限授予失败")
                                        }
                                    })
                                    .start()
                        }

                        override fun onClickCancel() {

                        }
                    })
                }.show(supportFragmentManager, "CommonDialogFragment")
            }
        }
        headerView.findViewById<View>(R.id.tv_phone_copy).setOnClickListener {
            AppUtil.copyString(applicationContext, pData.mobile)
            AppUtil.showShort("已复制")
        }

    }

    /**
     * Request code 1 identifies the call-phone permission request passed to AndPermission.
     */
    internal val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1
    private fun getMemberDetailInfo(userId: Int) {
        // Both onData and onFail dismiss this dialog, so it closes whichever way the request ends.
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["userId"] = userId
        RequestHelper.doBaseRequest(
                this,
                0,
                map,
                null,
                Urls.MEMBER_DETAIL_INFO,
                object : RequestHelper.OnDataBack<MemberDetailBean> {
                    override fun onData(pData: MemberDetailBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // A null body closes the dialog but leaves the header and list unchanged.
                        pData?.run {
                            setHeader(this)
                            // setNewData replaces all rows; the header added in onCreate stays in
                            // place.
                            adapter.setNewData(memberOrderVoList)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        // A null status closes the dialog silently, with no toast.
                        resultStatus?.run {
                            AppUtil.showShort(message)
                        }
                    }
                }
        )
    }
}
