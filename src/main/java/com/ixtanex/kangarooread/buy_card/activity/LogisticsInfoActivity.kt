/*
 * Shows shipping details for one express number. onCreate sends the number and type from the
 * intent to the express query, and the response fills the header and the timeline list. The
 * carrier and waybill rows hide when their value is empty, and the copy button copies the number
 * from the intent. When the response has no records, a single placeholder record is added, so the
 * list shows one row, which the adapter styles as the latest event.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.ShippingDataBean
import com.ixtanex.kangarooread.buy_card.entity.ShippingInfoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

/**
 * 物流信息
 */
class LogisticsInfoActivity : CommonActivity() {

    /**
     * Created with an empty list and attached to the RecyclerView only in setView; setNewData
     * later replaces its contents.
     */
    private val adapter: LogisticsAdapter by lazy {
        LogisticsAdapter(ArrayList())
    }

    private val expressType: Int by lazy {
        // Defaults to 1 when the caller passes no TYPE extra; it is sent as expressType.
        intent.getIntExtra("TYPE", 1)
    }

    private val expressNo: String? by lazy {
        intent.getStringExtra("code")
    }

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun getActionBarTitle(): String = "物流信息"

    override fun getLayoutId(): Int = R.layout.activity_logistics

    override fun isImmerse(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        queryExpress()
    }

    /**
     * Runs on each successful response before the placeholder is added, and sets the layout
     * manager and adapter each time.
     */
    private fun setView(pData: ShippingInfoBean) {
        findViewById<TextView>(R.id.tv_logistics_company).visibility =
                if (TextUtils.isEmpty(pData.expressComName)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        // The label is set even when the row is hidden; a null name would concatenate as "null"
        // but stays invisible.
        findViewById<TextView>(R.id.tv_logistics_company).text = "物流信息：" + pData.expressComName
        findViewById<TextView>(R.id.tv_logistics_no).visibility = if (TextUtils.isEmpty(pData.expressNo)) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_logistics_no).text = "运单号：" + pData.expressNo
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            // Copies expressNo from the intent, not the number returned in the response.
            AppUtil.copyString(applicationContext, expressNo)
            AppUtil.showShort("已复制")
        }
    }

    private fun queryExpress() {
        // The map allows null values, so a missing code extra is put in as a null expressNo entry.
        val map = ArrayMap<String, Any?>()
        map["expressNo"] = expressNo
        map["expressType"] = expressType
        showProgressDialog()
        RequestHelper.doBaseRequest<ShippingInfoBean>(this, 0, map, null, Urls.QUERY_EXPRESS, object : RequestHelper.OnDataBack<ShippingInfoBean> {
            override fun onData(pData: ShippingInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    setView(pData)
                    // pData.data must be mutable for this add; the placeholder carries only a
                    // context text and no time.
                    if (pData.data.size == 0) {
                        val bean = ShippingDataBean()
                        bean.context = "预约成功，暂无物流信息"
                        pData.data.add(bean)
                    }
                    adapter.setNewData(pData.data)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A failure leaves the list empty and shows the server message only when a status
                // is present.
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun registerEventbus(): Boolean = false
}
