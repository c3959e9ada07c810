/*
 * Collects a fixed number of scanned card codes for one order and submits them together. onCreate
 * builds `count` empty rows into `list` and hands them to the adapter. A header button asks for
 * camera permission and opens the scanner, and each ScanSuccess event fills the first empty row.
 * Row delete icons clear a code again. The footer commit button calls bindPhysicalCard only once
 * no row is empty, and a true reply closes the screen.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.buy_card.entity.EntityCardScanBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.permission.PermissionUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.yanzhenjie.permission.PermissionListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScanEntityCardActivity : BaseListActivity() {

    /**
     * Number of rows to scan; falls back to 10 when the starting intent has no COUNT extra.
     */
    private val count by lazy { intent.getIntExtra("COUNT", 10) }
    /**
     * Sent as orderId; 0 when the intent has no id extra.
     */
    private val orderId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Holds the same EntityCardScanBean objects the adapter edits, so codes set or cleared through
     * adapter.data are what the commit reads here.
     */
    private val list: MutableList<EntityCardScanBean> = ArrayList()

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    private val adapter by lazy {
        object : CommonAdapter<EntityCardScanBean>(R.layout.item_scan, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: EntityCardScanBean?) {
                item?.run {
                    // Each item captures the screen's LinearLayoutManager once, on its first bind.
                    if (item.layoutManager == null) {
                        item.layoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
                    }
                    // Only the focused field listens for typed input
                    helper.getView<EditText>(R.id.et_card_code).setOnFocusChangeListener { _, hasFocus ->
                        val editText: EditText = helper.getView(R.id.et_card_code)
                        // Every add on focus is paired with a remove on blur, so repeated focus
                        // changes do not stack the same watcher on the field.
                        if (hasFocus) {
                            editText.addTextChangedListener(item.textWatcher)
                        } else {
                            editText.removeTextChangedListener(item.textWatcher)
                        }
                    }
                    // Delete clicks go to the item-child listener set in onCreate; the icon is
                    // visible only while the row has a code.
                    helper.addOnClickListener(R.id.iv_delete)
                            .setText(R.id.et_card_code, cardCode)
                            .setGone(R.id.iv_delete, cardCode.isNotEmpty())
                }
            }
        }
    }

    /**
     * Inflated with the RecyclerView's parent for layout params but not attached;
     * adapter.addHeaderView attaches it.
     */
    private val headerView by lazy {
        val viewGroup = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.header_scan_result, viewGroup, false)
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {}
    override fun onLoadmore(refreshlayout: RefreshLayout) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        setFooter(R.layout.footer_scan_card)
        findViewById<RelativeLayout>(R.id.footer).findViewById<View>(R.id.tv_commit).setOnClickListener {
            // Commit is refused while any row is still empty, so a request always carries `count`
            // non-empty codes.
            if (list.any { it.cardCode.isEmpty() }) {
                AppUtil.showShort("请扫描完全部卡号")
            } else {
                bindPhysicalCard()
            }
        }

        // Without an item animator, notifyItemChanged redraws a row in place rather than animating
        // the change.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null

        setHeaderView()
        adapter.addHeaderView(headerView)

        // Clearing a code must notify the adapter position, which is shifted by the header count:
        // with one header, data index 2 is adapter position 3.
        adapter.setOnItemChildClickListener { adapter, _, position ->
            (adapter.data[position] as EntityCardScanBean).cardCode = ""
            adapter.notifyItemChanged(position + adapter.headerLayoutCount)
        }

        for (i in 0 until count)
            list.add(EntityCardScanBean(i))

        adapter.setNewData(list)
    }

    private fun setHeaderView() {
        headerView.findViewById<View>(R.id.tv_commit).setOnClickListener {
            // 10002 is the request code for this check; onFailed is empty, so a denied camera
            // permission leaves the screen as it is.
            PermissionUtils(this)
                    .checkPermission(
                            10002,
                            Manifest.permission.CAMERA,
                            object : PermissionListener {
                                override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                                    IntentHelper.showScanQRCode(this@ScanEntityCardActivity)
                                }

                                override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                                }
                            })
        }
    }

    private fun bindPhysicalCard() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["orderId"] = orderId
        // Codes are sent in row order, e.g. rows [A, B] give activeCodeList [A, B].
        params["activeCodeList"] = list.map { it.cardCode }

        showProgressDialog()
        RequestHelper.doBaseRequest(
                this,
                1,
                params,
                null,
                Urls.BIND_PHYSICAL_CARD,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // Only an exact true result closes the screen; false or null just hides
                        // the dialog with no message.
                        if (pData == true) {
                            AppUtil.showShort("绑定成功")
                            finish()
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        // A message is shown only when a status object arrives.
                        resultStatus?.run { AppUtil.showShort(resultStatus.message) }
                    }
                })
    }

    /**
     * Runs on the main thread because it changes adapter rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanSuccess(params: EventBusNotice.ScanSuccess) {
        val result = params.result
        // A blank result is dropped, and so is a code already in any row, so each code appears at
        // most once.
        if (result.isEmpty())
            return
        if (adapter.data.any { it.cardCode == result })
            return
        // If no empty row remains, the scan is ignored. For example, rows [A, "", ""] and a scan
        // of B fill data index 1, which is adapter position 2 with one header.
        val bean = adapter.data.firstOrNull { it.cardCode.isEmpty() }
        bean?.let {
            bean.cardCode = result
            val indexOf = adapter.data.indexOf(it)
            adapter.notifyItemChanged(indexOf + adapter.headerLayoutCount)
        }
    }

    override fun getActionBarTitle(): String = ""

    override fun showBackBtn(): Boolean = true

    override fun isImmerse(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun showActionBar(): Boolean = true

    override fun registerEventbus(): Boolean = true
}
