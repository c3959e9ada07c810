/*
 * Shows the students returned by the uncommitted-homework request in a refreshable list, with a
 * header (title and homework text), a footer line and a bottom reminder button. onCreateView reads
 * four ids from the arguments, and initView then makes the first request; each pull-to-refresh
 * repeats it. A non-empty result attaches the header, footer and button once, with count checks so
 * refreshes don't stack them. An empty result shows the empty view and calls removeFooter. The
 * button's look comes from isNotificated and switches to the reminded state once the reminder call
 * returns data.
 */
package com.ixtanex.kangarooread.assistant_manager.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.UnCommitHomeworkBean
import com.ixtanex.kangarooread.assistant_manager.entity.userDtoBean
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_list.*

/**
 * 说明：作业未提交学员列表
 */
class HomeworkUncommitFragment : BaseListFragment() {

    // Binds each userDtoBean row to its avatar (accountImg) and name; a null item leaves the row's
    // views untouched.
    private val adapter by lazy {
        object : CommonAdapter<userDtoBean>(R.layout.item_homework_uncommit, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: userDtoBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.iv_head).setImageURI(it.accountImg)
                    helper.setText(R.id.tv_name, it.accountName)
                }
            }
        }
    }

    // 入参ID
    private var campId = 0
    private var subCourseId = 0
    private var role = 0
    private var groupId = 0

    // 头布局
    private val headerView: View by lazy { LayoutInflater.from(activity).inflate(R.layout.header_homework_uncommit, recyclerView.parent as ViewGroup,false)}

    // 尾布局
    private val footerView: View by lazy { LayoutInflater.from(activity).inflate(R.layout.no_data_view, recyclerView.parent as ViewGroup,false)}

    // 空布局
    private val emptyView: View by lazy { LayoutInflater.from(activity).inflate(R.layout.empty_textview, recyclerView.parent as ViewGroup,false)}

    override fun setAdapter(): RecyclerView.Adapter<*>? = adapter

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? = LinearLayoutManager(context)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            // getInt gives 0 for a missing key, so any id the caller leaves out is sent as 0; the
            // values are read before delegating to the base class.
            campId = it.getInt("id")
            subCourseId  = it.getInt("id_")
            role = it.getInt("ROLE")
            groupId = it.getInt("id__")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun registerEventbus(): Boolean = false

    override fun initView() {
        ll_root.clipChildren = true
        // Load-more is off, which matches the empty onLoadmore: the list is only ever replaced by
        // refreshes.
        setEnableLoadmore(false)
        // Only the empty view's text is set here; the view is attached to the adapter only when a
        // response has no students.
        setEmptyView()
        getStudentStudyStatus()
    }

    override fun initData() {

    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        getStudentStudyStatus()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    /**
     * 设置尾布局文字
     */
    private fun setFooterView() {
        footerView.findViewById<TextView>(R.id.tv_no_data).text = "- 快去关心下这些学员吧 -"
    }

    /**
     * 设置头布局内容
     */
    private fun setHeaderView(pData: UnCommitHomeworkBean) {
        headerView.findViewById<TextView>(R.id.tv_title).text = pData.titleStr
        headerView.findViewById<TextView>(R.id.tv_homework).text = pData.homeworkStr
    }

    /**
     * 设置空布局
     */
    private fun setEmptyView() = with(emptyView) {
        findViewById<TextView>(R.id.tv_title).text = "棒棒哒！大家的学习状态很高涨呢，作业提交率100%"
    }

    /**
     * 获取作业未提交列表
     */
    private fun getStudentStudyStatus() {
        activity ?: return
        // The same four ids are sent, under these keys, to both the list request and the reminder
        // request.
        val map = ArrayMap<String, Any>().apply { put("role", role); put("campaignId", campId); put("subCourseId", subCourseId); put("groupId", groupId) }
        RequestHelper.doBaseRequest(activity!!, 0, map, null, Urls.UN_COMMIT_HOMEWORK_LIST, object : RequestHelper.OnDataBack<UnCommitHomeworkBean> {
            override fun onData(pData: UnCommitHomeworkBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    // setNewData replaces the whole list, so a refresh never appends to older
                    // rows.
                    adapter.setNewData(it.userDtoList)

                    if (it.userDtoList.isEmpty()) {
                        adapter.setEmptyView(emptyView)
                        removeFooter()
                    } else {
                        setHeaderView(it)

                        // The count check keeps a single header across refreshes, while
                        // setHeaderView above still updates its texts each time.
                        if (adapter.headerLayoutCount == 0)adapter.addHeaderView(headerView)
                        setFooterView()
                        if (adapter.footerLayoutCount ==0)adapter.addFooterView(footerView)
                        // footer here is the fragment's bottom container, not the adapter footer;
                        // the button is inflated and styled only while that container is empty, so
                        // it is set up from the first non-empty response.
                        if (footer.childCount == 0) {
                            setFooter(R.layout.bottom_btn_layout)
                            // isNotificated true gives the outlined reminded look with orange
                            // text; false gives the filled background with white text and the
                            // call-to-action label.
                            footer.findViewById<CustomButton>(R.id.btn_bottom).text = if (it.isNotificated) "今日已提醒" else "提醒他们"
                            footer.findViewById<CustomButton>(R.id.btn_bottom).setBackgroundRes(if (it.isNotificated) R.drawable.bg_stroke_f7b500_23dp_inside_transparent else R.drawable.bg_f7b500_25dp)
                            footer.findViewById<CustomButton>(R.id.btn_bottom).setTextColor(Color.parseColor(if (it.isNotificated) "#f7b500" else "#ffffff"))
                            footer.findViewById<CustomButton>(R.id.btn_bottom).setOnClickListener { notification() }
                        }
                    }
                }
                // Runs whether or not pData is null, so the refresh indicator stops on every
                // successful callback.
                finishRefresh()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // On failure the list, header and footer keep whatever the last successful
                // response set.
                resultStatus?.let { AppUtil.showShort(it.message) }
                finishRefresh()
            }
        })
    }

    /**
     * 提醒学员
     */
    private fun notification() {
        activity ?: return
        // The dialog is dismissed in both callbacks below, so neither outcome leaves it showing.
        showProgressDialog()

        val map = ArrayMap<String, Any>().apply { put("campaignId", campId); put("role", role); put("subCourseId", subCourseId); put("groupId", groupId) }
        RequestHelper.doBaseRequest(activity!!, 0, map, null, Urls.UN_COMMIT_HOMEWORK_TIP, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Any non-null Boolean, false included, switches the button to the reminded state;
                // a null result changes nothing.
                pData?.let {
                    AppUtil.showShort("提醒成功")
                    footer.findViewById<CustomButton>(R.id.btn_bottom).text = "今日已提醒"
                    footer.findViewById<CustomButton>(R.id.btn_bottom).setBackgroundRes(R.drawable.bg_stroke_f7b500_23dp_inside_transparent)
                    footer.findViewById<CustomButton>(R.id.btn_bottom).setTextColor(Color.parseColor("#f7b500"))
                }
            }

            // Failure leaves the button as it was, so the reminder can be tapped again.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }
}
