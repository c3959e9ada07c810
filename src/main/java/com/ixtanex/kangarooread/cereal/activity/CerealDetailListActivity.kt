/*
 * Shows the signed-in user's cereal balance in a header, with a paged list of cereal records below
 * it, built on BaseListActivity's recycler and load-more handling. onCreate attaches the header
 * and then starts two independent requests. One fills the balance and expiry line. The other loads
 * record page pageNum. pageNum is inherited state shared by onLoadmore and getCerealRecord's
 * callbacks, and page 1 replaces the list while later pages append. Both requests do nothing when
 * the user is not logged in.
 */
package com.ixtanex.kangarooread.cereal.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.cereal.entity.CerealDetailBean
import com.ixtanex.kangarooread.cereal.entity.CerealRecordBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 *描述   : 谷粒记录
 */
class CerealDetailListActivity : BaseListActivity() {
    /**
     * Starts empty. getCerealRecord replaces or extends its data, and it owns the header and
     * footer views.
     */
    private val adapter by lazy { CerealDetailAdapter(ArrayList()) }

    /**
     * Inflated against the RecyclerView's parent with attachToRoot false, so it gets that parent's
     * layout params without being added to it. Because it is lazy, the first access must happen
     * once the RecyclerView is in the layout, otherwise the cast of a null parent fails.
     */
    private val headerView by lazy { layoutInflater.inflate(R.layout.header_cereal_detail, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    /**
     * No-data footer shown under a non-empty list once the last page has arrived. getCerealRecord
     * checks footerLayoutCount so the footer is added only once.
     */
    private val footerView by lazy { layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getActionBarTitle(): String ? {
        return "谷粒"
    }
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }
    /**
     * The page is bumped before the request and is rolled back on failure, so a failed load
     * asks for that page again on the next load-more.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        getCerealRecord()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setRightImage(R.mipmap.icon_question_v2)
        // The header is attached before any records load, so it sits above them from the first
        // page on.
        adapter.addHeaderView(headerView)
        // Only the detail request shows the progress dialog. The record request reports through
        // finishLoadmore instead.
        getCerealDetail()
        getCerealRecord()
        // The right action bar button, given a question icon above, opens the explanation dialog.
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            showCerealDialog()
        }
    }

    /**
     * 显示关于谷粒dialog
     * */
    private fun showCerealDialog() {
        val content = DialogContent()
        content.title = "关于谷粒"
        content.content = "取“谷粒”谐音，好奇说的一种激励方式，规则详见「常用工具 - 帮助中心」"
        content.showCancelBtn = false
        content.gravity = Gravity.START
        CommonDialogFragment.newInstance(content).show(supportFragmentManager, "CommonDialogFragment")
    }


    /**
     * 获取谷粒
     */
    private fun getCerealDetail() {
        if (BaseApplication.getInstance().isLogin()) {
            showProgressDialog()
            RequestHelper.doBaseRequest(this,
                0,
                null,
                null,
                Urls.CEREAL_DETAIL,
                object : RequestHelper.OnDataBack<CerealDetailBean> {
                    override fun onData(pData: CerealDetailBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // A null payload leaves the balance and subtitle as they were.
                        pData?.let { it ->
                            findViewById<TextView>(R.id.tv_amount).text = AppUtil.subZeroAndDot(it.availableCerealAmount)
                            // The subtitle is visible only when an expiry time is set and the
                            // expiring amount is not the string "0". Its text is set either way.
                            findViewById<TextView>(R.id.tv_subtitle).visibility = if (pData.expiredTime != 0L && pData.expiringCerealAmount!="0") View.VISIBLE else View.GONE
                            findViewById<TextView>(R.id.tv_subtitle).text = "${AppUtil.subZeroAndDot(pData.expiringCerealAmount)}谷粒将于${DateUtils.getDate2String(pData.expiredTime, "yyyy.MM.dd")}过期"
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                }
            )
        }
    }

    /**
     * 获取谷粒记录
     */
    private fun getCerealRecord() {
        if (BaseApplication.getInstance().isLogin()) {
            val map = ArrayMap<String, Any>()
            // pageNum and size come from BaseListActivity. onLoadmore increments pageNum before
            // calling this method.
            map["pageNum"] = pageNum
            map["pageSize"] = size

            RequestHelper.doBaseRequest(this,
                0,
                map,
                null,
                Urls.CEREAL_RECORD,
                object : RequestHelper.OnDataBack<List<CerealRecordBean>> {
                    override fun onData(pData: List<CerealRecordBean>?, hasMore: Boolean?, dataCount: String?) {
                        // Ends the load-more indicator on every result, including a null payload.
                        finishLoadmore(0)
                        pData?.let {
                            // On page 1 the list is replaced, and the header's empty text is shown
                            // if that page has no records. Later pages are appended.
                            if (pageNum == 1) {
                                adapter.setNewData(it)
                                headerView.findViewById<View>(R.id.tv_empty).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                            } else {
                                adapter.addData(it)
                            }
                            // A null hasMore is treated as no further pages.
                            setHasMorePages(hasMore ?: false)
                            // Example: page 2 returns 5 records with hasMore false, so the footer
                            // is added unless it is already present. With hasMore true, or with an
                            // empty page, any footer is removed.
                            if (it.isEmpty() || (hasMore != null && hasMore)) {
                                adapter.removeAllFooterView()
                            } else if (adapter.footerLayoutCount == 0) {
                                adapter.addFooterView(footerView)
                            }
                        } ?: run {
                            // A null list shows the empty text whatever the page number and drops
                            // the footer, but rows already loaded stay.
                            headerView.findViewById<View>(R.id.tv_empty).visibility = View.VISIBLE
                            adapter.removeAllFooterView()
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        finishLoadmore(0)
                        // The guard keeps a failed first load from moving pageNum below 1.
                        if (pageNum > 1) pageNum--
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                }
            )
        }
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
