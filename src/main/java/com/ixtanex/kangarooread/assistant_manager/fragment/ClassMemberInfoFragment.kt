/*
 * Shows a paged list of a camp's students, which can be narrowed to one assistant picked from an
 * overlay. initView calls getAllCampAssistant. Its success stores the assistant list, sets up the
 * header and loads the first student page behind a skeleton placeholder. Refresh, load-more and
 * picking an assistant all go through getStudentInfoList. They share pageNum, currentAssistantId
 * and the lazily built adapter, header and cover views. The camp, role and group ids come from the
 * fragment arguments and are sent with both requests.
 */
package com.ixtanex.kangarooread.assistant_manager.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.adapter.AssistantMemberAdapter
import com.ixtanex.kangarooread.assistant_manager.entity.AllAssistantBean
import com.ixtanex.kangarooread.assistant_manager.entity.AssistantApplyBean
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.circle.entity.StudentInfo
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.umeng.R as UmengR

class ClassMemberInfoFragment : BaseListFragment() {
    /**
     * Reading this property for the first time binds a placeholder over recyclerView and shows it
     * at once. getStudentInfoList reads it to display the placeholder and reads it again to hide
     * it when its request ends. It needs the fragment view to exist.
     */
    private val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(view?.findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_news)
            .show()
    }

    /**
     * Holds a default instance until getAllCampAssistant replaces it with the server response;
     * initHeader and the picker read whichever instance is current.
     */
    private var allAssistantBean = AllAssistantBean()

    /**
     * campId is read only when the adapter is first created, so it must be assigned before then; a
     * later change to campId does not reach the adapter.
     */
    private val adapter: AssistantMemberAdapter by lazy {
        AssistantMemberAdapter(campId)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(context)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        pageNum = 1
        getStudentInfoList(false, false)
    }

    /**
     * The page is raised before the request and is lowered again if the request fails.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        pageNum++
        getStudentInfoList(false, false)
    }

    /**
     * These stay 0 when arguments is null, and Bundle.getInt also returns 0 for a missing key.
     */
    private var campId = 0
    private var role = 0
    private var groupId = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The arguments are read before delegating to super, so the ids are set before anything
        // built during view setup can read them.
        if (arguments != null) {
            campId = requireArguments().getInt("id")
            role = requireArguments().getInt("ROLE")
            groupId = requireArguments().getInt("id_")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private val headerView: View by lazy {
        // The RecyclerView's parent is passed only to get matching layout params, without
        // attaching; because of the !!, this property must first be read after the fragment view
        // exists.
        LayoutInflater.from(activity)
            .inflate(
                R.layout.header_member_info,
                (view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup),
                false
            )
    }

    private val coverView: View by lazy {
        LayoutInflater.from(activity)
            .inflate(
                R.layout.cover_member_info,
                (view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup),
                false
            )
    }

    private var currentAssistantId = 0

    /**
     * coverView is inflated once and reused, so the layout manager and the 14dp two-column
     * decoration are set only on the first opening. Without these checks, each opening would add
     * another decoration. The adapter, however, is rebuilt from the current list on every call.
     */
    private fun showAssistantList(list: List<AssistantApplyBean>) {
        coverView.findViewById<RecyclerView>(R.id.recycler_view).let { recyclerView ->
            if (recyclerView.layoutManager == null)
                recyclerView.layoutManager = GridLayoutManager(context, 2)
            if (recyclerView.itemDecorationCount == 0)
                recyclerView.addItemDecoration(
                    GridItemDecoration(
                        ConvertUtils.dp2px(14f),
                        2,
                        false
                    )
                )
            recyclerView.adapter = object :
                CommonAdapter<AssistantApplyBean>(R.layout.item_all_assistant, list) {
                override fun convert(helper: BaseViewHolder, item: AssistantApplyBean?) {
                    item?.let {
                        // The visibility of iv_select depends on whether this item's userId equals
                        // currentAssistantId, so it follows the most recent pick.
                        helper.setText(R.id.tv_assistant_name, item.assistantName)
                            .setGone(R.id.iv_select, item.userId == currentAssistantId)
                    }
                }
            }
            (recyclerView.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
                val bean = adapter.data[position] as AssistantApplyBean
                // A pick changes the filter and restarts from page 1, using the progress dialog
                // instead of the skeleton. The cover is closed before the response arrives.
                currentAssistantId = bean.userId
                headerView.findViewById<TextView>(R.id.tv_all_assistant).text =
                    bean.assistantName
                pageNum = 1
                getStudentInfoList(false, true)
                removeCover()
            }
        }
    }

    private fun initHeader() {
        headerView.findViewById<View>(R.id.ll_all_assistant).visibility =
            if (allAssistantBean.showAllAssistant) View.VISIBLE else View.GONE
        headerView.findViewById<View>(R.id.ll_all_assistant)
            .setOnClickListener {
                // The list is bound before setCoverLayout displays the cover. A tap on the cover's
                // root view closes it again and leaves the filter unchanged.
                showAssistantList(allAssistantBean.assistantList)
                setCoverLayout(coverView)
                coverView.findViewById<View>(UmengR.id.root).setOnClickListener {
                    removeCover()
                }
            }
        headerView.findViewById<View>(R.id.ll_show_search)
            .setOnClickListener {
                IntentHelper.showSearchAssistantMemberActivity(
                    context,
                    campId,
                    role
                )
            }
    }

    /**
     * 获取营期下所有助教
     */
    private fun getAllCampAssistant() {
        if (activity == null)
            return

        showProgressDialog()
        val map: MutableMap<String, Any?> = ArrayMap()
        map["campId"] = campId
        map["role"] = role
        map["groupId"] = groupId
        RequestHelper.doBaseRequest(
            requireActivity(),
            0,
            map,
            null,
            Urls.GET_ALL_CAMP_ASSISTANT,
            object : RequestHelper.OnDataBack<AllAssistantBean?> {
                override fun onData(
                    pData: AllAssistantBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    // A null payload only dismisses the dialog: the header is not set up and no
                    // student page is requested.
                    pData?.let {
                        allAssistantBean = pData
                        // An entry carrying only a name is put at the front of the server list.
                        // Picking it sets currentAssistantId to that bean's userId, and only a
                        // nonzero id adds the assistantId filter.
                        val assistantApplyBean = AssistantApplyBean()
                        assistantApplyBean.assistantName = "全部助教"
                        allAssistantBean.assistantList.add(0, assistantApplyBean)
                        initHeader()
                        // This is the only place that requests the first page with the skeleton.
                        getStudentInfoList(true, false)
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
     * 分页获取学员信息列表
     */
    private fun getStudentInfoList(showSkeletonScreen: Boolean, showProgressDialog: Boolean) {
        if (activity == null)
            return

        // the skeleton screen is shown when the lazy property is first created
        if (showSkeletonScreen)
            skeletonScreen
        if (showProgressDialog)
            showProgressDialog()
        val map: MutableMap<String, Any?> = ArrayMap()
        map["pageNum"] = pageNum
        map["size"] = size
        map["role"] = role
        map["campaignId"] = campId
        map["groupId"] = groupId
        // When currentAssistantId is 0, the assistantId key is left out of the map.
        if (currentAssistantId != 0)
            map["assistantId"] = currentAssistantId
        RequestHelper.doBaseRequest(
            requireActivity(),
            0,
            map,
            null,
            Urls.STUDENT_INFO_LIST,
            object : RequestHelper.OnDataBack<List<StudentInfo>?> {
                override fun onData(
                    pData: List<StudentInfo>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // Both indicators are finished whichever gesture started the request.
                    finishLoadmore()
                    finishRefresh()
                    if (showSkeletonScreen)
                        skeletonScreen.hide()
                    if (showProgressDialog)
                        dismissProgressDialog()

                    pData?.let {
                        // Page 1 replaces the adapter data and adds the header only while the
                        // header container has no children, so the header is added once. Later
                        // pages append. For example, picking an assistant while on page 3 resets
                        // pageNum to 1, so the new result replaces all three pages.
                        if (pageNum == 1) {
                            if ((view?.findViewById<RelativeLayout>(R.id.header))!!.childCount == 0)
                                setHeader(headerView)
                            (adapter as AssistantMemberAdapter).setNewData(pData)
                        } else {
                            (adapter as AssistantMemberAdapter).addData(pData)
                        }
                    }
                    // This runs even when pData is null, and a null hasMore is stored as false.
                    hasMorePages = hasMore ?: false
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    finishLoadmore()
                    finishRefresh()
                    // Only a load-more page is rolled back: a failed page 3 returns pageNum to 2,
                    // while page 1 stays at 1.
                    if (pageNum > 1) pageNum--
                    if (showSkeletonScreen)
                        skeletonScreen.hide()
                    if (showProgressDialog)
                        dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    override fun initView() {
        // View setup only starts the assistant request; the student list is loaded from its
        // success callback.
        getAllCampAssistant()
    }

    override fun initData() = Unit

    override fun registerEventbus(): Boolean = false
}
