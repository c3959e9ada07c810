/*
 * Shows a single-choice list of baby courses loaded from the server and passes the chosen course
 * id to the create-order flow when the footer button is tapped. The base list activity loads
 * GET_BABY_COURSE_LIST through getList. The OnHandleJson callback adds the header view once, then
 * returns the data unchanged. Item clicks clear isSelected on every bean, mark the clicked one and
 * redraw the list. The footer button then picks that one selected bean. Refresh and load-more are
 * turned off in onCreate, which is why their handlers are empty.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.BabyCourseBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 选择孩子新手村课程
 */
class ChooseBabyCourseActivity : BaseAutoSetDataListV2Activity() {

    /**
     * Built once with an empty list. The same instance is returned from setAdapter and read by
     * both the footer button and the item-click handler.
     */
    private val adapter: ChooseBabyCourseAdapter by lazy {
        ChooseBabyCourseAdapter(ArrayList())
    }

    /**
     * Inflated against the RecyclerView's parent with attachToRoot false, so layout params resolve
     * but the view is not attached there. It is attached only as the adapter header inside
     * onHandle.
     */
    private val headerView: View by lazy {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        layoutInflater.inflate(R.layout.header_baby_course,
                recyclerView.parent as ViewGroup, false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager =
            LinearLayoutManager(applicationContext)

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    /**
     * The button in this footer is looked up again through footerView in initFooterView.
     */
    override fun setFooterView(): View? {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        return layoutInflater.inflate(R.layout.footer_deposit,
                recyclerView.parent as ViewGroup, false)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setEmptyView(): View? = null

    override fun isImmerse(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun getActionBarTitle(): String = ""

    override fun showBackBtn(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun registerEventbus(): Boolean = false

    /**
     * super.onCreate must run first so the base class has built the list and footer before
     * initFooterView and init touch them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        initFooterView()
        init()
    }

    private fun initFooterView() {
        footerView?.apply {
            with(findViewById<CustomButton>(R.id.btn)) {
                text = "下一步"
                setOnClickListener {
                    // find returns the first selected bean. The item-click handler keeps at most
                    // one bean selected, so this is the single chosen course.
                    val selectBean = adapter.data.find { it.isSelected }
                    if (selectBean != null) {
                        IntentHelper.jumpMiniProgramCreateOrder(applicationContext, supportFragmentManager,
                                selectBean.id)
                    } else {
                        AppUtil.showShort("请先选择好读宝宝新手村课程")
                    }
                }
            }
        }
    }

    private fun init() {

        getList(true, 0, null,
                null, Urls.GET_BABY_COURSE_LIST,
                object : OnHandleJson<List<BabyCourseBean>,
                        BabyCourseBean> {
                    override fun onHandle(pData: List<BabyCourseBean>?)
                            : List<BabyCourseBean>? {
                        // The headerLayoutCount check stops a second copy of the header if this
                        // callback runs again.
                        if (adapter.headerLayoutCount == 0) {
                            adapter.addHeaderView(headerView)
                        }
                        return pData
                    }
                })

        // The lambda's adapter parameter shadows the field of the same name. It refers to the
        // adapter that was clicked.
        adapter.setOnItemClickListener { adapter, _, position ->
            val clickBean = adapter.data[position] as BabyCourseBean
            adapter.data.forEach { (it as BabyCourseBean).isSelected = false }
            clickBean.isSelected = true
            // A full refresh is used because two rows change: the previously selected one and the
            // new one.
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * Left empty because refresh and load-more are disabled in onCreate.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

}
