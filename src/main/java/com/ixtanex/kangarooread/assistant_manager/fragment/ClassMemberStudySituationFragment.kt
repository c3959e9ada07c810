/*
 * Shows a class member's study rows, one per lesson, and opens that lesson's homework screen when
 * the row's ll_homework part is tapped. onCreateView reads the campaign id, role and group id from
 * the fragment arguments before calling super. Those values are later sent with the study-status
 * request and passed on to the homework screen. initView attaches the lazily built
 * StudySituationAdapter to rv, adds the empty_layout_20dp header once and starts the single
 * request, whose list replaces the adapter's rows.
 */
package com.ixtanex.kangarooread.assistant_manager.fragment

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.StudentStudyBean
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import kotlinx.android.synthetic.main.fragment_class_member_study_situation.*

/**
 * 班级成员学习情况的Fragment
 */
class ClassMemberStudySituationFragment : BaseFragment() {

    // These hold argument values; Bundle.getInt yields 0 when a key is absent, and that 0 is then
    // what gets sent with the request.
    private var campId = 0
    private var role = 0
    private var groupId = 0

    override fun initData() {
    }

    override fun initView(view: View?) {

        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter

        // item 点击事件
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // Only ll_homework is registered for child clicks in the adapter; the tapped row's
                // subCourseId is combined with this fragment's campId, role and groupId to open
                // the homework list.
                R.id.ll_homework -> {
                    val bean = adapter.data[position]
                    IntentHelper.showClassMemberHomeworkActivity(context, campId, bean.subCourseId, role, groupId)
                }
            }
        }

        // This guard keeps a single header if initView runs again on the same adapter instance.
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView)
        }

        getStudentStudyStatus()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            campId = arguments!!.getInt("id")
            role = arguments!!.getInt("ROLE")
            // Here "id_" holds the group id, whereas HomeworkCommitFragment reads "id_" as the
            // sub-course id.
            groupId = arguments!!.getInt("id_")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private val adapter by lazy {
        StudySituationAdapter(arrayListOf())
    }

    private val headerView by lazy {
        // The header is inflated against rv's parent only for its layout params (attach is false),
        // so rv must already exist when this is first read.
        LayoutInflater.from(activity).inflate(R.layout.empty_layout_20dp, rv.parent as ViewGroup, false)
    }

    /**
     *  获取上课状态
     */
    private fun getStudentStudyStatus() {

        // The request is skipped once the fragment has no activity, because the activity is passed
        // as the Context for the call.
        if (activity == null) {
            return
        }

        val params = ArrayMap<String, Any>()

        params["role"] = role
        params["campaignId"] = campId
        params["groupId"] = groupId

        RequestHelper.doBaseRequest(activity as Context, 0, params, null, Urls.GET_STUDENT_STUDY_STATUS, object : RequestHelper.OnDataBack<List<StudentStudyBean>> {
            override fun onData(pData: List<StudentStudyBean>?, hasMore: Boolean?, dataCount: String?) {
                // A null list leaves the current rows in place, while a non-null list, even an
                // empty one, replaces them.
                pData?.let {
                    this@ClassMemberStudySituationFragment.adapter.setNewData(it)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // A failure without a status object shows nothing.
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_class_member_study_situation
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }

}
