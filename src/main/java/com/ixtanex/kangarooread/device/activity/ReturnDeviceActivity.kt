/*
 * Lists the ways to return the device. onCreate turns off refresh and load-more, attaches a header
 * and a spacer footer, and calls getData once. getData fetches GDD_RETURN_INFO, and its handler
 * saves the response, writes the joined rules text into the header, and returns typeList as the
 * rows. A row click chooses the next screen from the row's type, its allowSelect flag and the
 * number of bags in the saved response.
 */
package com.ixtanex.kangarooread.device.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.device.entity.ReturnGddTypeBean
import com.ixtanex.kangarooread.device.entity.ReturnInfoBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ReturnDeviceActivity : BaseAutoSetDataListV2Activity() {


    /**
     * Set by the getData handler; it stays null until the response arrives, so type-1 clicks
     * before then do nothing.
     */
    private var returnInfoBean: ReturnInfoBean? = null

    /**
     * Refresh and load-more are disabled in onCreate, so these callbacks are left empty.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }


    /**
     * Type 1 gets the bring-back-with-bag label and a brown rule color, and every other type gets
     * the grey one. The right-hand text is the courier-pickup prompt for type 2 whatever
     * allowSelect is; otherwise it depends on allowSelect.
     */
    private val adapter by lazy {
        object : CommonAdapter<ReturnGddTypeBean>(R.layout.item_return_device_type, ArrayList<ReturnGddTypeBean>()) {
            override fun convert(helper: BaseViewHolder, item: ReturnGddTypeBean?) {
                if (item != null) {
                    helper.getView<SimpleDraweeView>(R.id.img).setImageURI(item.coverPic)
                    helper.setText(R.id.tv11, if (item.type == 1) "与书袋一起寄还" else "单独寄回")
                            .setText(R.id.tvRule, item.freightStr)
                            .setTextColor(R.id.tvRule, if (item.type == 1) Color.parseColor("#75310E") else Color.parseColor("#999999"))
                            .setText(R.id.tv_rightTxt, if (item.type == 2) "预约快递上门取件" else if (item.allowSelect) "归还书袋" else "无待归还书袋")
                            .setGone(R.id.iv_right_arrow, item.allowSelect)
                }
            }

        }
    }

    /**
     * Lazy, so one header view is inflated and then shared by onCreate, which attaches it, and
     * getData, which fills its rules text; the parent is passed only for layout params, since
     * attach is false.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_return_device, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setEmptyView(): View? {
        return null
    }

    override fun setFooterView(): View? {
        return layoutInflater.inflate(R.layout.empty_layout_20dp, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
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


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F9F9F9"))
        setEnableLoadmore(false)
        setEnableRefresh(false)
        // The header is attached before getData runs, so the rules text lands in a view that is
        // already in the list.
        adapter.addHeaderView(headerView)
        // For type 1 with allowSelect: more than one bag opens the chooser, exactly one opens
        // confirmation with that bag id, and zero bags or a missing response does nothing. For
        // other types, allowSelect opens shipping info with id 0.
        adapter.setOnItemClickListener { adapter, _, i ->

            val bean = adapter.data[i] as ReturnGddTypeBean
            if (bean.type == 1) {
                if (bean.allowSelect) {
                    if (returnInfoBean != null) {
                        if (returnInfoBean!!.returnBagIds.size > 1) {
                            IntentHelper.showChooseReturnBagActivity(applicationContext)
                        } else if (returnInfoBean!!.returnBagIds.size == 1) {
                            IntentHelper.showConfirmReturnActivity(applicationContext, returnInfoBean!!.returnBagIds[0].toInt(), "returnGdd")
                        }
                    }

                }
            } else {

                if (bean.allowSelect) {
                    IntentHelper.showConfirmReturnShippingInfoActivity(applicationContext, 0, "returnGddAlone")
                }

            }
        }
        getData()
    }

    private fun getData() {
        getList(true, 0
                , null, null, Urls.GDD_RETURN_INFO, object : OnHandleJson<ReturnInfoBean, ReturnGddTypeBean> {
            override fun onHandle(pData: ReturnInfoBean?): MutableList<ReturnGddTypeBean> {
                returnInfoBean = pData
                // A null response gives empty rules, which leaves the header text blank.
                val list = pData?.rules ?: ArrayList()
                // every rule except the last one ends with a line break
                var text = ""
                // For example, rules ["A", "B", "C"] become "A\nB\nC".
                for (rule in list) {
                    text += if (rule != list[list.size - 1]) rule + "\n" else rule
                }
                headerView.findViewById<TextView>(R.id.tvRule).text = text

                // A null response or list gives an empty list, so only the header and footer show.
                return pData?.typeList ?: ArrayList<ReturnGddTypeBean>()

            }
        }
        )

    }

    override fun getActionBarBackgroundColor(): Int {
        return 0

    }

    override fun getActionBarTitle(): String {
        return "归还谷兜兜"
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
