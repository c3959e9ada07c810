/*
 * Shows a list of leader-benefit images from the reader-introduction request, with a footer naming
 * the inviting leader by level, name and masked phone. The INDEX argument chooses the mode: 0 also
 * loads the user's internship application and sends "-1" to the introduction request, while any
 * other value hides the footer's change area and sends "3". The host must be
 * BecomeLeaderV2Activity, because responses are cast to it to update its button. Its actions call
 * pay and submitApply, which both rely on readIntroductionBean, set only once getUserUpdateInfo's
 * response arrives.
 */
package com.ixtanex.kangarooread.upgrade.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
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
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.buy_card.entity.CheckReferCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.activity.BecomeLeaderV2Activity
import com.ixtanex.kangarooread.upgrade.entity.ReadIntroductionBean
import com.ixtanex.kangarooread.upgrade.entity.UserApplyBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showImage
import com.scwang.smartrefresh.layout.api.RefreshLayout

class UpgradeFragment : BaseAutoSetDataListFragment(){
    companion object {
        /**
         * Keeps the index in the arguments bundle under "INDEX" so onCreateView can read it back
         * even after the fragment is recreated.
         */
        fun newInstance(index: Int): UpgradeFragment {

            val args = Bundle()
            args.putInt("INDEX", index)
            val fragment = UpgradeFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Mode flag: 0 is the internship-apply mode, any other value is the invited mode, and only 1
     * also sets the host's price button.
     */
    private var index: Int = 0



    /**
     * Lazy, so setAdapter and getUserUpdateInfo share one instance. Each item is an image path
     * drawn at screen width minus 42dp, and a null item is passed as an empty string.
     */
    private val adapter: CommonAdapter<String> by lazy {
        object : CommonAdapter<String>(R.layout.item_upgrade, ArrayList()){
            override fun convert(helper: BaseViewHolder, item: String?) {
                showImage(helper.getView<SimpleDraweeView>(R.id.img), item ?: "", BaseActivity.screenWidth - ConvertUtils.dp2px(42f))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            // Read before delegating to the base class; with no arguments the index stays 0.
            index =  requireArguments().getInt("INDEX")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setFooterView(): View {
        // Uses the RecyclerView's parent only for layout params and does not attach the view
        // (false); getUserUpdateInfo adds it to the adapter later.
        return LayoutInflater.from(activity).inflate(R.layout.footer_upgrade,   view?.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup,false)
    }

    override fun setEmptyView(): View? {
        return null
    }

    /**
     * Left empty because initView disables refresh.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    /**
     * Left empty because initView disables load-more.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    /**
     * Turns off the list gestures, then starts the mode-specific work and the introduction
     * request. The two requests are independent, so either response may arrive first.
     */
    override fun initView() {
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag( false)
        setOnClick()
        if (index == 0){
            getUserInternShipApply()
        }else {
            initInvited()
        }
        getUserUpdateInfo()
    }

    /**
     * Set from the introduction response and changed in place when a referrer is confirmed in
     * checkReferCode. pay and submitApply read its referUserId.
     */
    var readIntroductionBean: ReadIntroductionBean? = null
    /**
     * A null status means the user has no internship application on record, which lets submitApply
     * send one.
     */
    private var userApplyBean: UserApplyBean? = null
    override fun initData() {
    }

    /**
     * Does nothing until introduction data has loaded. Only a bean with standards true opens the
     * order screen, using the current annualFeeId and referUserId.
     */
    fun pay(){
        readIntroductionBean?.let {
            if (it.standards){
                IntentHelper.showCreateLeaderOrderActivity(requireContext(), it.annualFeeId, it.referUserId)
            }else {
                AppUtil.showShort("您未满足成为领读者条件")
            }
        }
    }

    private fun initInvited() {
      footerView?.findViewById<View>(R.id.item_area_upgrade_change)?.visibility=View.GONE
    }


    /**
     * Ignores pData and hides the same change area as the no-argument overload.
     */
    private fun initInvited(pData: UserApplyBean) {
        footerView?.findViewById<View>(R.id.item_area_upgrade_change)?.visibility=View.GONE
    }

    internal fun setInvited(pData: ReadIntroductionBean) {
        // The footer shows the level name, then the real name. The phone regex keeps the first
        // three and last four of an 11-digit run, so "13812345678" becomes "138****5678", and a
        // string with no such run is shown unchanged.
        footerView?.findViewById<TextView>(R.id.tv_invited_name)?.text = "${AppUtil.getLevelName(pData.level)} ${pData.realName}"
        // mask the middle four digits of the phone number
        footerView?.findViewById<TextView>(R.id.tv_invited_phone)?.text = pData.phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(),"$1****$2")
    }


    private fun getUserUpdateInfo(){
        // The single path argument picks the introduction variant: "-1" in mode 0, "3" otherwise.
        RequestHelper.doBaseRequest(requireActivity(), 0, null, arrayOf(if (index == 0) "-1" else "3"), Urls.READER_INTRODUCTION, object :
            RequestHelper.OnDataBack<ReadIntroductionBean> {
            override fun onData(pData: ReadIntroductionBean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null){
                        readIntroductionBean = pData
                        setInvited(pData)
                        // Only mode 1 shows the price on the host button.
                        if (index == 1){
                            (requireActivity() as BecomeLeaderV2Activity).setBtnText("¥${AppUtil.subZeroAndDot("${pData.amount}")}  立即开通")
                        }
                        adapter.setNewData(pData.rightsImgList)
                        // The footer count check makes sure the footer is added only once if this
                        // callback runs again.
                        if (adapter.footerLayoutCount == 0)
                        adapter.addFooterView(footerView)
                    }
                }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Looks up a reader by phone and asks the user to confirm them as inviter. The dialog shows
     * the invitation code instead of the phone when useInvitationCode is set.
     */
    private fun checkReferCode(phone: String){
        showProgressDialog()
        RequestHelper.doBaseRequest(requireActivity(), 0, null, arrayOf(phone), Urls.GET_READER_BY_PHONE, object : RequestHelper.OnDataBack<CheckReferCodeBean> {
            override fun onData(pData: CheckReferCodeBean?, hasMore: Boolean?, dataCount: String?) {
                // The progress dialog is dismissed on both the success and failure paths.
                dismissProgressDialog()
                pData?.let {
                    val dialogContent = DialogContent()
                    dialogContent.title = "邀请人确认"
                    dialogContent.content = "邀请人：${AppUtil.getLevelName(it.level)} ${it.name}\n" + if (it.useInvitationCode) "邀请码：${it.invitationCode}" else "手机号：${it.phone}"
                    dialogContent.ok = "确认"
                    CommonDialogFragment.newInstance(dialogContent).setCanceledOnTouchOutside(false).setOnEnterListener(object : CommonDialogFragment.OnEnterListener{
                        override fun onClickOk() {
                            // Copies the confirmed referrer into the shared bean, so later pay and
                            // submitApply calls use the new referUserId. If the introduction has
                            // not loaded, confirming changes nothing.
                            readIntroductionBean?.let {bean ->
                                bean.referUserId = pData.referUserId
                                bean.level = pData.level
                                bean.phone = pData.phone
                                bean.realName = pData.name
                                setInvited(bean)
                            }

                        }

                        override fun onClickCancel() {
                        }

                    }).show(childFragmentManager,"CommonDialogFragment")
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })

    }

    private fun setOnClick() {
    }

    private fun getUserInternShipApply(){
        RequestHelper.doBaseRequest(requireActivity(), 0, null, null, Urls.GET_USER_INTERNSHIP_APPLY, object : RequestHelper.OnDataBack<UserApplyBean> {
            override fun onData(pData: UserApplyBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    userApplyBean = it
                    (requireActivity() as BecomeLeaderV2Activity).setBtnStatus(it)
                    initInvited(it)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * A bean that fails the standards check shows its des text and stops. If the bean is still
     * null, the check is skipped and readerId is sent as null.
     */
    fun submitApply(){
        readIntroductionBean?.let {
            if (!it.standards){
                AppUtil.showShort(it.des)
                return
            }
        }
        // Submits only when no application status exists, so a pending or decided application is
        // never sent twice.
        if (userApplyBean?.status == null){
            val params = ArrayMap<String, Any?>()
            params["readerId"] = readIntroductionBean?.referUserId
            RequestHelper.doBaseRequest(requireActivity(), 0, params, null, Urls.APPLY_INTERNSHIP_READER, object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        AppUtil.showShort("已提交，待领读者审核")
                        // Reloads the application after success so userApplyBean gets a status and
                        // the host button reflects the submission.
                        getUserInternShipApply()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
        }
    }
}
