/*
 * Shows the signed-in user's saved addresses and lets them add, edit, delete, set a default, or
 * pick one. The list is fetched in onResume through RequestHelper. Any address picked by a row tap
 * or chosen automatically is posted as an EventBus ChooseAddress event. addressId holds the
 * current choice: it starts from the intent, changes on selection, and after a delete it decides
 * whether the list reload also resets the choice. Delete and set-default calls go through a
 * confirmation dialog, and both reload the list when they succeed.
 */
package com.ixtanex.kangarooread.member.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus

/**
 * Pull-to-refresh and load-more are switched off, so the whole list is reloaded on each resume and
 * after each change instead.
 */
class MyAddressListActivity : BaseListActivity() {

    /**
     * When true, tapping a row neither posts a choice nor closes the screen, so the list is only
     * for managing addresses.
     */
    private val fromMember by lazy {                                                                   //是否从会员页进入
        intent.getBooleanExtra("from_member", false)
    }

    /**
     * Id of the currently chosen address, where 0 means none. It is compared with the deleted id
     * in deleteAddress, and a nonzero value stops getUserAddressList from auto-selecting the
     * default.
     */
    private var addressId = 0                                                                           //地址id

    /**
     * Binds each MyAddressBean to a row and registers three child click targets; onCreate handles
     * those clicks.
     */
    internal val adapter by lazy {                                                                     //适配器
        val list = ArrayList<MyAddressBean>()
        object : CommonAdapter<MyAddressBean>(R.layout.item_my_address, list) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, bean: MyAddressBean?) {
                bean?.apply {
                    // The default-address toggle shows as selected only when defaultFlag is 1.
                    helper.getView<TextView>(R.id.tv_set_default_address).isSelected =
                        defaultFlag == 1
                    helper.setText(R.id.tv_user_name, name)
                        .setText(R.id.tv_phone_number, phone)
                        .setText(R.id.tv_detail_address, province + city + county + area + address)
                        .addOnClickListener(R.id.tv_set_default_address)
                        .addOnClickListener(R.id.iv_delete_address)
                        .addOnClickListener(R.id.tv_edit_address)
                }
            }
        }
    }

    /**
     * Inflated against the RecyclerView's parent without attaching it, so it gets matching layout
     * params but is attached only by adapter.setEmptyView.
     */
    private val emptyView by lazy {                                                                     //空结果提示
        layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Added as a footer once, after the first load that returns at least one address.
     */
    private val footerView by lazy {
        layoutInflater.inflate(R.layout.empty_layout, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * The screen only posts ChooseAddress events and never subscribes, so it does not register
     * with EventBus.
     */
    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Load-more is disabled in onCreate, so this callback does nothing.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    /**
     * Pull-to-refresh is disabled in onCreate, and onResume reloads the list instead.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {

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

    override fun showActionBar(): Boolean {
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is read before the first onResume load, so an id passed in here stops the automatic
        // pick of the default address.
        addressId = intent.getIntExtra("id", 0)
        setBackgroundColor(Color.parseColor("#f8f8f8"))
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEmptyView()
        findViewById<TextView>(R.id.tv_actionbar_right).text = "添加新地址"
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            // Opens the add/edit screen with id 0; the edit branch below passes the row's real id
            // instead.
            IntentHelper.showAddAddressActivity(applicationContext, 0)
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val content = DialogContent().apply { content = "" }
            when (view.id) {
                R.id.iv_delete_address -> {
                    content.apply { title = "确认删除地址吗 ？" }
                    CommonDialogFragment.newInstance(content).setOnEnterListener(
                        object : CommonDialogFragment.OnEnterListener {
                            override fun onClickCancel() {
                            }

                            // Uses the position captured when the dialog was opened to find the
                            // address to delete.
                            override fun onClickOk() {
                                val data = this@MyAddressListActivity.adapter.data
                                deleteAddress((data[position] as MyAddressBean).id)
                            }
                        }
                    ).show(supportFragmentManager, "CommonDialogFragment")
                }

                R.id.tv_edit_address -> {
                    IntentHelper.showAddAddressActivity(applicationContext, (adapter.data[position] as MyAddressBean).id)
                }

                R.id.tv_set_default_address -> {
                    // Tapping the toggle on the address that is already the default does nothing,
                    // and no dialog appears.
                    if ((adapter.data[position] as MyAddressBean).defaultFlag != 1) {
                        content.apply {
                            title = "确认将当前地址设为默认 ？"
                        }
                        CommonDialogFragment.newInstance(content).setOnEnterListener(
                            object : CommonDialogFragment.OnEnterListener {
                                override fun onClickCancel() {
                                }

                                override fun onClickOk() {
                                    val data = this@MyAddressListActivity.adapter.data
                                    setDefaultAddress((data[position] as MyAddressBean).id)
                                }
                            }
                        ).show(supportFragmentManager, "CommonDialogFragment")
                    }
                }
            }
        }
        // A row tap records the chosen id, posts it, and closes the screen, unless the screen was
        // opened from the member page.
        adapter.setOnItemClickListener { _, _, position ->
            if (!fromMember) {
                addressId = adapter.data[position].id
                EventBus.getDefault().post(EventBusNotice.ChooseAddress("", adapter.data[position]))
                finish()
            }
        }
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "我的地址"
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    /**
     * Runs on first show and on every return from the add/edit screen, so new or edited addresses
     * appear without a manual refresh.
     */
    override fun onResume() {
        super.onResume()
        getUserAddressList()
    }

    /**
     * Only sets the placeholder text; the view is attached to the adapter when a load returns an
     * empty or null list.
     */
    private fun setEmptyView() {
        emptyView.findViewById<TextView>(R.id.tv_empty).apply {
            text = "暂无地址"
        }
    }

    /**
     * Loads the list without changing a selection that already exists. It is used on resume and
     * after a default change or an ordinary delete.
     */
    private fun getUserAddressList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_USER_ADDRESS_LIST,
            object : RequestHelper.OnDataBack<List<MyAddressBean>> {
                override fun onData(pData: List<MyAddressBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.apply {
                        adapter.setNewData(this)
                        // For a non-empty result the empty view is not set here, so the rows
                        // display normally.
                        if (pData.isEmpty()) adapter.setEmptyView(emptyView)
                        // The footerLayoutCount check keeps a repeated reload from adding a second
                        // footer.
                        if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                            adapter.addFooterView(footerView)
                        }
                        // Auto-selection runs only while nothing has been chosen (addressId == 0)
                        // and the server returned at least one address. An empty list never posts
                        // an event from here.
                        if (addressId == 0 && pData.size > 0) {
                            val bean = if (adapter.data.size != 0)                                                                                         //是否存在地址
                                adapter.data.firstOrNull {
                                    it.defaultFlag == 1
                                }//获取默认地址
                            else null
                            if (null != bean) {
                                addressId = bean.id
                                EventBus.getDefault().post(EventBusNotice.ChooseAddress("", bean))
                            }
                        }
                    } ?: run {
                        adapter.setNewData(ArrayList())
                        adapter.setEmptyView(emptyView)
                    }
                }

                // The failure message is shown only when a status object arrives; the progress
                // dialog is dismissed either way.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            })
    }

    /**
     * Differs from getUserAddressList in always replacing the selection and posting it, even as
     * null. For example, if the deleted id is 7 and the new list has default id 3, addressId
     * becomes 3; with no default it becomes 0 and a null address is posted.
     */
    private fun refreshUserAddressList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_USER_ADDRESS_LIST,
            object : RequestHelper.OnDataBack<List<MyAddressBean>> {
                override fun onData(pData: List<MyAddressBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.apply {
                        adapter.setNewData(this)
                        if (pData.isEmpty()) adapter.setEmptyView(emptyView)
                        val bean = if (adapter.data.size != 0)
                            adapter.data.firstOrNull {
                                it.defaultFlag == 1
                            }
                        else null
                        addressId = bean?.id ?: 0
                        // A null bean tells listeners that no address is chosen any longer.
                        EventBus.getDefault().post(EventBusNotice.ChooseAddress("", bean))
                    } ?: run {
                        adapter.setNewData(ArrayList())
                        adapter.setEmptyView(emptyView)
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

    /**
     * Asks the server to make the given address the default, then reloads with getUserAddressList.
     * A nonzero addressId keeps the current choice; only the toggle states change.
     */
    internal fun setDefaultAddress(userAddressId: Int) {                                              //设置默认地址
        val map = ArrayMap<String, Any>()
        map["userAddressId"] = userAddressId                                                          //地址id
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.SET_DEFAULT_ADDRESS,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // The reload runs for any non-null result, including false.
                    pData?.apply {
                        getUserAddressList()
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

    /**
     * After a successful delete, the code reloads in one of two ways. If the deleted address was
     * the chosen one, it reloads with refreshUserAddressList so the choice moves to the new
     * default or clears. Otherwise it does an ordinary reload.
     */
    internal fun deleteAddress(userAddressId: Int) {                                                 //删除地址
        val map = ArrayMap<String, Any>()
        map["userAddressId"] = userAddressId                                                         //地址id
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.DELETE_ADDRESS,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Example: with addressId 5, deleting address 5 takes the refresh path, while
                    // deleting address 8 keeps 5 chosen.
                    if (userAddressId == addressId) refreshUserAddressList()
                    else getUserAddressList()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

}
