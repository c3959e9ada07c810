/*
 * Shows the user's deposit orders in a refreshable list and lets them act on a single deposit from
 * its row button. The inherited list base class drives loading: refreshList and onRefresh both
 * call getList with the same endpoint and take depositList from the response, and the adapter
 * binds each DepositBean into a row. Tapping a row's button posts that order id to the completion
 * endpoint, and the response flags pick which dialog or screen follows. The list reloads when a
 * redirect dialog is dismissed or when a RefreshDepositList event arrives on the main thread.
 */
package com.ixtanex.kangarooread.deposit.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.deposit.entity.CompleteDepositBean
import com.ixtanex.kangarooread.deposit.entity.DepositBean
import com.ixtanex.kangarooread.deposit.entity.DepositDataBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DepositListV2Activity : BaseAutoSetDataListV2Activity() {

    /**
     * Created lazily so that setAdapter and onCreate share one instance, which lets the child
     * click listener attached in onCreate reach the rows shown by the base class; it starts with
     * an empty list.
     */
    private  val adapter by lazy {
        object : CommonAdapter<DepositBean>(R.layout.item_deposit_v2,ArrayList<DepositBean>()){
            override fun convert(helper: BaseViewHolder, item: DepositBean?) {
                // A null item binds nothing, so the row keeps whatever its views already held.
                item?.let {
                    // Status 10 gets a highlight colour and every other status is grey; setGone
                    // shows the operate button only when applyBtnShow is true, and
                    // addOnClickListener routes its taps to the child click listener set in
                    // onCreate.
                    helper.setText(R.id.tv_deposit_title,when{
                        // A positive amount is shown as a price formatted by
                        // AppUtil.subZeroAndDot; an amount of 0f or less takes the else branch and
                        // shows fixed text instead.
                        item.amount>0f -> "¥${AppUtil.subZeroAndDot(item.amount.toString())}"
                        else -> "微信支付分信用担保"
                    })
                            .setText(R.id.tv_deposit_subtitle,"${item.serviceName}押金")
                            .setText(R.id.tv_deposit_status,item.statusStr)
                            .setTextColor(R.id.tv_deposit_status,Color.parseColor(when{ item.status==10 -> "#FFBD34" else -> "#999999"}))
                            .setText(R.id.tv_deposit_status_desc,"${item.timeType} ${DateUtils.getDate2String(item.payTime,"yyyy-MM-dd HH:mm")}")
                            .setGone(R.id.tv_deposit_operate,item.applyBtnShow)
                            .setText(R.id.tv_deposit_operate,item.btnContext)
                            .addOnClickListener(R.id.tv_deposit_operate)
                }
            }
        }
    }

    override fun setFooterView(): View? {
        // Inflated against the RecyclerView's parent with attachToRoot false, so layout params
        // resolve without adding the view to that parent.
        return layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

    }

    override fun setEmptyView(): View {
        return layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
       return adapter
    }


    /**
     * Pull-to-refresh differs from refreshList only in passing false as the first argument to
     * getList.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) {

        getList(false,0,null,null, Urls.DEPOSIT_ORDER_LIST_V2, object : OnHandleJson<DepositDataBean,DepositBean>{
            override fun onHandle(pData: DepositDataBean?): List<DepositBean>? {
                return pData?.depositList
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)

        setRightText("押金规则",14f)
        setRightTextColor(Color.parseColor("#333333"))
        // Registering the activity as the click listener sends taps on the right title text to
        // onClick, which opens the rules screen.
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)

        // Load-more is switched off, matching the empty onLoadmore.
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        // The safe calls skip this when emptyView or its text view is null.
        emptyView?.findViewById<TextView>(R.id.mEmptyView)?.text = "暂无相关数据"

        refreshList()

        /*取消押金*/
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as DepositBean
            // position indexes the adapter's current data, so the id sent is that of the tapped
            // row's order.
            completeDeposit(item.depositOrderId)
        }
    }

    private fun refreshList(){
        getList(true,0,null,null, Urls.DEPOSIT_ORDER_LIST_V2, object : OnHandleJson<DepositDataBean,DepositBean>{
            override fun onHandle(pData: DepositDataBean?): List<DepositBean>? {
                return pData?.depositList
            }
        })
    }

    private fun completeDeposit(depositOrderId:Int){
        // The progress dialog shown here is dismissed in both onData and onFail; the order id goes
        // as the only element of the string array argument.
        showProgressDialog()
        RequestHelper.doBaseRequest(this,0,null,arrayOf(depositOrderId.toString()),Urls.DEPOSIT_ORDER_COMPELETE
            ,object : RequestHelper.OnDataBack<CompleteDepositBean>{
                override fun onData(pData:CompleteDepositBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // A null body only dismisses the progress dialog, with no message.
                    pData?.let {

                        // Branches are tested in order, so result wins over needApply and
                        // needApply over any redirectType; for example result false, needApply
                        // false, redirectType 2 reaches showDialog.
                        when{
                            it.result ->{
                                val content = DialogContent().apply {
                                    title = "申请成功"
                                    content = it.msg
                                    showCancelBtn = false
                                    ok = "知道了"
                                    gravity = Gravity.CENTER
                                }
                                CommonDialogFragment.newInstance(content).show(supportFragmentManager,"CommonDialogFragment")
                            }

                            // Opens the apply screen for the returned order id instead of showing
                            // a dialog.
                            it.needApply  ->{ IntentHelper.showApplyReturnDepositActivity(applicationContext,it.depositOrderId)
                            }

                            it.redirectType ==1 || it.redirectType==2 ->{

                                showDialog(it)

                            }
                            // Types 3 and 4 build the same dialog and show msg as received, unlike
                            // the else branch, which turns literal backslash-n pairs into line
                            // breaks.
                            it.redirectType ==3 ->{ val content = DialogContent().apply {
                                title = "申请失败"
                                content = it.msg
                                showCancelBtn = false
                                ok = "知道了"
                                gravity = Gravity.CENTER
                            }
                                CommonDialogFragment.newInstance(content).show(supportFragmentManager,"CommonDialogFragment")
                            }
                            it.redirectType ==4 ->{
                                val content = DialogContent().apply {
                                    title = "申请失败"
                                    content = it.msg
                                    showCancelBtn = false
                                    ok = "知道了"
                                    gravity = Gravity.CENTER
                                }
                                CommonDialogFragment.newInstance(content).show(supportFragmentManager,"CommonDialogFragment")
                            }
                            else ->{ val content = DialogContent().apply {
                                // result is always false here, because a true result is caught by
                                // the first branch, so the title resolves to the failure text.
                                title = if (!it.result) "申请失败" else "申请成功"
                                content = it.msg.replace("\\n","\n")
                                showCancelBtn = false
                                ok = "知道了"
                                gravity = Gravity.CENTER
                            }
                                CommonDialogFragment.newInstance(content).show(supportFragmentManager,"CommonDialogFragment")
                            }
                        }

                    }

                }

                // A null status dismisses the progress dialog without any message.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }

                }

            })
    }

    /**
     * Only called for redirectType 1 or 2, so the ok label always takes the first branch.
     */
    private fun showDialog(it:CompleteDepositBean){
        val content = DialogContent().apply {
            title = if (it.result) "申请成功" else "申请失败"

            content = it.msg.replace("\\n","\n")
            showCancelBtn = false
            ok = when(it.redirectType){
                1 ,2-> "去处理"
                else ->"知道了"
            }


            gravity = Gravity.CENTER
        }
        // OK opens the bag detail for type 1 or the damage report detail for type 2, both keyed by
        // bagOrderId; the dismiss listener reloads the list afterwards.
        CommonDialogFragment.newInstance(content).setOnEnterListener(object :CommonDialogFragment.OnEnterListener{
            override fun onClickOk() {
                when(it.redirectType){
                  1 ->  IntentHelper.showBagDetailActivity(applicationContext,it.bagOrderId,it.sequence)
                    2 -> IntentHelper.showDamageReportDetailV2Activity(applicationContext,it.bagOrderId)
                }
            }

            override fun onClickCancel() {

            }

        }).setOnDismissListener(object :CommonDialogFragment.OnDismissListener{
            override fun onDismiss(dialog: DialogInterface) {
                refreshList()
            }

        }).show(supportFragmentManager,"CommonDialogFragment")
    }


    /**
     * Left empty because load-more is disabled in onCreate.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout?) {

    }


    override fun getActionBarTitle(): String? {
        return "我的押金"
    }

    override fun isImmerse(): Boolean {
        return true
    }


    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun onClick(p0: View?) {
        // The base handler runs first; only the right title-bar text is handled here.
        super.onClick(p0)
        when(p0?.id){
            R.id.tv_actionbar_right ->
                /*押金规则*/
                IntentHelper.showDepositRuleActivity(applicationContext)
            else ->{}
        }
    }

    /**
     * Opts in to EventBus registration, which onRefreshDepositList depends on.
     */
    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Reloads with the same arguments as the initial load whenever a RefreshDepositList notice is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshDepositList(params: EventBusNotice.RefreshDepositList){
        refreshList()
    }


}
