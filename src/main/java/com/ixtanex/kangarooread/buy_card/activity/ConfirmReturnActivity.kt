/*
 * Lists the books of one bag order that are due to be returned and lets the user choose how the
 * device goes back before moving on to the shipping-info screen. onCreate sets up the grid and the
 * button, then getDeviceReturn runs; only its success callback calls getBookListInBag, so the
 * device data is known before the list is built. returnGddMode and source are shared state, set
 * from the launch extra or from the popup, and source is passed on to the next screen. When the
 * device goes with the bag, the adapter's first row is a device entry that is added or removed as
 * the mode changes.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.DeviceReturnBean
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ChooseReturnGddModePopup

import kotlinx.android.synthetic.main.activity_confirm_return.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 确认归还页面
 */
class ConfirmReturnActivity: CommonActivity(){
    private var deviceReturnBean: DeviceReturnBean? = null
    private var returnGddMode = 0 //0是未选择，1是和书袋一起，2是下次单寄
    /**
     * Kept in step with returnGddMode: it is "returnGdd" only while mode 1 is chosen, and it is
     * forwarded to the shipping-info screen.
     */
    private var source = ""
    /**
     * Falls back to 0 when the launching intent has no "id" extra.
     */
    private val bagOrderId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Row 0 may be the device entry built by getGddBean, which fills in only the cover and the
     * title.
     */
    private val adapter by lazy {
        object : CommonAdapter<ReadBookBean>(R.layout.item_return_book, arrayListOf()){
            override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                item?.let {
                    helper.setText(R.id.tv_name, "《${item.saleTitle}》")
                    helper.getView<Book>(R.id.vg_book).setBookImage(it.coverPicture)
                    helper.getView<Book>(R.id.vg_book).setIconVisible(item.audioCount)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()

        // Three columns; the decoration gets 15dp converted to pixels and the same column count of
        // 3.
        recyclerView.layoutManager = GridLayoutManager(applicationContext, 3)
        recyclerView.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 3, false))
        recyclerView.adapter = adapter

        // While the device row is on screen, the user must pick a mode before going on: with mode
        // 0 the popup opens instead of navigating.
        tv_btn.setOnClickListener {
            if (rl_return_gdd.isShown) {
                if (returnGddMode == 0) {
                    showPopup()
                } else {
                    IntentHelper.showConfirmReturnShippingInfoActivity(applicationContext, bagOrderId, source)
                }
            } else {
                IntentHelper.showConfirmReturnShippingInfoActivity(applicationContext, bagOrderId, source)
            }
        }
        // Only the device request starts here; the book list is loaded from its success callback.
        getDeviceReturn()
    }

    private fun init() {
        source = intent.getStringExtra("SOURCE") ?: ""
        // Launched for returning the device with the bag: mode is fixed at 1, and the row is shown
        // but disabled with its arrow hidden, so the popup can't be reopened from it.
        if (source == "returnGdd") {
            rl_return_gdd.isEnabled = false
            rl_return_gdd.visibility = View.VISIBLE
            iv_right_arrow_gdd.visibility = View.GONE
            returnGddMode = 1
            setSelectReturnView()
        }
        rl_return_gdd.setOnClickListener {
            showPopup()
        }
    }

    private fun showPopup(){
        ChooseReturnGddModePopup(
                this@ConfirmReturnActivity,
                returnGddMode,
                object : OnItemClickListener {
                    override fun OnItemClick(position: Int) {
                        // The popup position is used directly as the mode code.
                        returnGddMode = position
                        source = if (position == 1) "returnGdd" else ""
                        setSelectReturnView()

                        deviceReturnBean?.let {
                            // Whether row 0 is the device entry is judged by comparing its cover
                            // with the device's cover. Mode 1 with a different first cover inserts
                            // the entry; mode 2 with a matching cover removes it. An empty list or
                            // a missing device bean leaves the list unchanged.
                            if (returnGddMode == 1 && adapter.data.isNotEmpty() && adapter.data[0].coverPicture != it.coverPicture) { // 和书袋一起寄
                                adapter.addData(0, getGddBean())
                            } else if (returnGddMode == 2 && adapter.data.isNotEmpty() && adapter.data[0].coverPicture == it.coverPicture){ // 单寄
                                adapter.remove(0)
                            }
                        }

                        // The count is recomputed from the adapter after the insertion or removal.
                        tv_btn.text = "共${adapter.data.size}件，下一步"
                    }
                }
        ).showPopupWindow()
    }

    private fun getGddBean(): ReadBookBean {
        val bean = ReadBookBean()
        // Empty strings stand in when the device data has not arrived.
        bean.coverPicture = deviceReturnBean?.coverPicture?: ""
        bean.saleTitle = deviceReturnBean?.saleTitle?: ""
        return bean
    }

    private fun setSelectReturnView() {
        when(returnGddMode){
            0 ->{
                tv_return_mode.text = "选择寄回方式"
            }
            1 ->{
                tv_return_mode.text = "与本次书袋一起寄回"
            }
            2 ->{
                tv_return_mode.text = "下次单独寄回"
            }
        }
    }

    private fun getBookListInBag(){
        val params = ArrayMap<String, Any>()
        params["bagOrderId"] = bagOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this,
                0,
                params,
                null,
                Urls.GET_BAG_BOOK_LIST,
                object : RequestHelper.OnDataBack<MutableList<ReadBookBean>> {
                    override fun onData(pData: MutableList<ReadBookBean>?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        pData?.let {
                            // The device entry is inserted before filtering, so it passes through
                            // the same bought filter as the books.
                            if (returnGddMode == 1 && deviceReturnBean != null){
                                pData.add(0, getGddBean())
                            }
                            // Books marked bought are dropped; the button count shows what
                            // remains, e.g. 5 fetched with 2 bought gives "共3件".
                            val result = it.filter { !it.bought }
                            tv_btn.text = "共${result.size}件，下一步"
                            // Replaces the whole list, so any device row added earlier by the
                            // popup is rebuilt from the current mode.
                            adapter.setNewData(result)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.run {
                            AppUtil.showShort(message)
                        }
                    }
                })
    }

    private fun getDeviceReturn(){
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this,
                0,
                null,
                null,
                Urls.GET_DEVICE_RETURN,
                object : RequestHelper.OnDataBack<DeviceReturnBean> {
                    // A null payload leaves deviceReturnBean null and the row at its layout
                    // visibility, but the book list is still requested.
                    override fun onData(pData: DeviceReturnBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        pData?.let {
                            deviceReturnBean = it
                            // With needReturnDevice false the row is hidden, so the button goes
                            // straight to shipping info even when launched with "returnGdd".
                            rl_return_gdd.visibility = if (it.needReturnDevice) View.VISIBLE else View.GONE
                        }
                        getBookListInBag()
                    }

                    // On failure only a toast is shown, and the book list is never requested.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.run {
                            AppUtil.showShort(message)
                        }
                    }
                })
    }

    /**
     * Delivered on the main thread, so the screen closes when another screen posts this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishConfirmReturnActivity(params: EventBusNotice.FinishConfirmReturnActivity) {
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_confirm_return

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = true

    override fun getActionBarTitle(): String = "预约归还"

    override fun getActionBarBackgroundColor(): Int = 0
}
