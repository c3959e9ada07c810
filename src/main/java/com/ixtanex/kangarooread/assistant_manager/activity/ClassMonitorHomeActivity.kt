/*
 * Builds the class monitor screen for an assistant. The screen has a profile header with a role
 * badge and two tag rows, a list of the classes they teach, and a list of enlistment entries.
 * onCreate attaches both RecyclerView adapters and the data-link click, then starts three requests
 * that are not chained to each other's callbacks, so each callback only fills its adapter or hides
 * its section. Each header load rebuilds both tag adapters and the expand toggle. The second tag
 * row reads globalAssistantRoleVoList, which the toggle refills, and showMore records whether that
 * row is collapsed. Submitting an application or confirming an enlistment re-runs the matching
 * request to redraw the result.
 */
package com.ixtanex.kangarooread.assistant_manager.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.AssistantHomePageInfo
import com.ixtanex.kangarooread.assistant_manager.entity.AssistantRoleBean
import com.ixtanex.kangarooread.assistant_manager.entity.EnlistAssistantBean
import com.ixtanex.kangarooread.assistant_manager.entity.TeacherClassBean
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.popup.WelcomeMonitorPopup
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 好奇说班委
 */
class ClassMonitorHomeActivity : CommonActivity() {

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_class_monitor
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "好奇说班委"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    /**
     * Backing list for the fl_tags_2 tag adapter. It stays empty while that row is collapsed and
     * holds assistantRoleProcessVoList while it is expanded.
     */
    private val globalAssistantRoleVoList by lazy {
        arrayListOf<AssistantRoleBean>()
    }
    /**
     * True while the in-progress role row is collapsed, so the next tap on ll_show_more expands
     * it. It is not reset by a header reload, so a reload keeps the row's current expanded state.
     */
    private var showMore = true
    /**
     * Created with an empty list on first use in init; getTeacherClasses later swaps in the server
     * data through setNewData.
     */
    private val adapter by lazy {
        ClassMonitorTeacherClassAdapter(arrayListOf())
    }

    /**
     * Created empty on first use in init; enlistAssistantInfo fills it, and it is refilled again
     * after each confirmed enlistment.
     */
    private val adapterEnlist by lazy {
        EnlistAssistantAdapter(this, arrayListOf())
    }

    /**
     * init must run before the requests so both RecyclerViews already have their adapters when a
     * callback calls setNewData. Only the header request shows the progress dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setOnClick()
        getAssistantHomePageInfo()
        getTeacherClasses()
        enlistAssistantInfo()
        showPopup()
    }

    private fun setOnClick() {
        // Routes ll_show_data taps to this activity's onClick override at the end of the class.
        findViewById<LinearLayout>(R.id.ll_show_data).setOnClickListener(this)
    }

    private fun init() {
        findViewById<RecyclerView>(R.id.rv_class).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_class).adapter = adapter
        // Tapping a class opens its member manager with the bean's campaignId, role and groupId.
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as TeacherClassBean
            IntentHelper.showClassMemberManagerActivity(applicationContext, bean.campaignId, bean.role, bean.groupId)
        }
        findViewById<RecyclerView>(R.id.rv_receive_teacher).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_receive_teacher).adapter = adapterEnlist
        // tvDropOut is the only child EnlistAssistantAdapter registers for clicks, and it is
        // visible only on status -1 entries, so only those rows reach the confirm dialog.
        adapterEnlist.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tvDropOut) {
                val bean = adapter.data[position] as EnlistAssistantBean
                showConfirmDialog(bean.className, bean.roleName, bean.enrollId)
            }
        }
    }

    /**
     * Builds a left-aligned confirm dialog that names the class and role. Only the OK button calls
     * enlistAssistantApply with the entry's enrollId; the cancel callback does nothing here.
     */
    private fun showConfirmDialog(className: String, roleName: String, enrollId: Int) {
        val content = DialogContent()
        content.content = "是否确认提交「$className」的${roleName}申请？"
        content.showCancelBtn = true
        content.ok = "确认申请"
        content.cancel = "取消"
        content.gravity = Gravity.START
        CommonDialogFragment.newInstance(content).setOnEnterListener(object :
            CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                enlistAssistantApply(enrollId)
            }

            override fun onClickCancel() {
            }

        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun showPopup() {
        // The SHOW_WELCOME preference defaults to true, so the welcome popup shows on the first
        // visit. The flag is cleared right after, which keeps the popup from appearing on later
        // visits.
        if (SpUtils.getBoolean(applicationContext, "SHOW_WELCOME", true)) {
            WelcomeMonitorPopup(this).showPopupWindow()
            SpUtils.putBoolean(applicationContext, "SHOW_WELCOME", false)
        }
    }

    /**
     * Fills the header from pData and rebuilds both tag rows and the expand toggle. It runs on
     * every successful header load, including the reload after an application is submitted.
     */
    private fun initAssistantInfo(pData: AssistantHomePageInfo) {
        findViewById<SimpleDraweeView>(R.id.sd_avatar).setImageURI(pData.assistantPic)
        findViewById<TextView>(R.id.tv_name).text = pData.assistantName
        findViewById<TextView>(R.id.tv_assistant_num).text = "累计学员 " + pData.studentNum + " 人"
        // Maps assistantRole to a badge: 1 shows role_4, 2 shows role_2, 3 shows role_3, and any
        // other value falls back to role_1.
        findViewById<AppCompatImageView>(R.id.iv_pic).setImageResource(
            when (pData.assistantRole) {
                1 -> {
                    R.mipmap.ic_monitor_role_4
                }
                2 -> {
                    R.mipmap.ic_monitor_role_2
                }
                3 -> {
                    R.mipmap.ic_monitor_role_3
                }
                else -> {
                    R.mipmap.ic_monitor_role_1
                }
            }
        )
        findViewById<TagFlowLayout>(R.id.fl_tags).adapter = object :
            TagAdapter<AssistantRoleBean>(pData.assistantRoleVoList) {
            override fun getView(parent: FlowLayout?, position: Int, t: AssistantRoleBean?): View {
                // fl_record is passed only to supply layout parameters; with attachToRoot false
                // the view comes back detached for the flow layout to add itself.
                val view = LayoutInflater.from(this@ClassMonitorHomeActivity)
                    .inflate(
                        R.layout.item_class_monitor_tag,
                        findViewById(R.id.fl_record),
                        false
                    )
                val root = view.findViewById<View>(R.id.root)
                val campText = view.findViewById<TextView>(R.id.tv_class_name)
                val titleText = view.findViewById<TextView>(R.id.tv_monitor_title)
                if (t != null) {
                    campText.text = t.campName
                    titleText.text = t.roleName
                }
                // Tags alternate between two colour styles. Even positions 0, 2 and 4 take the
                // first text colour and stroke, and odd positions take the second.
                if (position % 2 == 0) {
                    campText.setTextColor(Color.parseColor("#FF8834"))
                    titleText.setTextColor(Color.parseColor("#FF8834"))
                    root.setBackgroundResource(R.drawable.bg_stroke_ff8834)
                } else {
                    campText.setTextColor(Color.parseColor("#FFBD34"))
                    titleText.setTextColor(Color.parseColor("#FFBD34"))
                    root.setBackgroundResource(R.drawable.bg_stroke_ffbd34_3dp)
                }
                return view
            }

        }
        // The expand toggle is hidden when there are no in-progress roles to show.
        findViewById<LinearLayout>(R.id.ll_show_more).visibility =
            if (pData.assistantRoleProcessVoList.isEmpty()) View.GONE else View.VISIBLE
        // Rebuilt to match showMore. A reload while expanded shows the fresh in-progress list, and
        // a reload while collapsed leaves the row empty.
        globalAssistantRoleVoList.clear()
        if (!showMore) {
            globalAssistantRoleVoList.addAll(pData.assistantRoleProcessVoList)
        }
        // This row draws from globalAssistantRoleVoList rather than from pData directly, so the
        // toggle can empty or refill it later without rebuilding the adapter.
        findViewById<TagFlowLayout>(R.id.fl_tags_2).adapter = object :
            TagAdapter<AssistantRoleBean>(globalAssistantRoleVoList) {
            override fun getView(parent: FlowLayout?, position: Int, t: AssistantRoleBean?): View {
                val view = LayoutInflater.from(this@ClassMonitorHomeActivity)
                    .inflate(
                        R.layout.item_class_monitor_tag,
                        findViewById(R.id.fl_record),
                        false
                    )
                val root = view.findViewById<View>(R.id.root)
                val campText = view.findViewById<TextView>(R.id.tv_class_name)
                val titleText = view.findViewById<TextView>(R.id.tv_monitor_title)
                val applyText = view.findViewById<TextView>(R.id.tv_apply_monitor)
                if (t != null) {
                    campText.text = t.campName
                    // Status -1 or 5 shows the apply button instead of the under-review label, and
                    // 0 or 6 shows the label. Any other status keeps whatever visibility the item
                    // layout declares.
                    titleText.text = "审核中"
                    when (t.status) {
                        -1, 5 -> {
                            applyText.visibility = View.VISIBLE
                            titleText.visibility = View.GONE
                        }
                        0, 6 -> {
                            applyText.visibility = View.GONE
                            titleText.visibility = View.VISIBLE
                        }
                    }
                }
                campText.setTextColor(Color.parseColor("#BEBEBE"))
                titleText.setTextColor(Color.parseColor("#FFBD34"))
                root.setBackgroundResource(R.drawable.bg_f7f7f7_4dp)
                // The apply button submits the tag's courseId; a null bean submits nothing.
                applyText.setOnClickListener {
                    if (t != null) {
                        applyAssistantSubmit(t.courseId)
                    }
                }
                return view
            }

        }
        // Worked example from the collapsed state: showMore is true, so the list is filled with
        // the in-progress roles, the label becomes selected, showMore flips to false and the text
        // switches to the collapse label. The next tap passes an empty list and reverses each
        // step. The listener captures this call's pData and is replaced on every reload.
        findViewById<LinearLayout>(R.id.ll_show_more).setOnClickListener {
            showMoreAssistantRole(if (showMore) pData.assistantRoleProcessVoList else arrayListOf())
            findViewById<TextView>(R.id.tv_show_more).isSelected = showMore
            showMore = !showMore
            findViewById<TextView>(R.id.tv_show_more).text = if (showMore) "查看更多" else "收起"
        }
    }

    /**
     * Refills the list the second tag adapter was built on and asks that adapter to redraw. It
     * relies on initAssistantInfo having set that adapter first, which holds because the only
     * caller is the toggle set up there.
     */
    private fun showMoreAssistantRole(list: List<AssistantRoleBean>) {
        globalAssistantRoleVoList.clear()
        if (list.isNotEmpty()) {
            globalAssistantRoleVoList.addAll(list)
        }
        findViewById<TagFlowLayout>(R.id.fl_tags_2).adapter.notifyDataChanged()
    }

    /**
     * Loads the header behind a progress dialog. On failure the message is shown and code 30001
     * closes the screen; a null pData on success leaves the header as it was.
     */
    private fun getAssistantHomePageInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.ASSISTANT_HOME_PAGE_INFO,
            object : RequestHelper.OnDataBack<AssistantHomePageInfo> {
                override fun onData(
                    pData: AssistantHomePageInfo?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    if (pData != null) {
                        initAssistantInfo(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                        if (resultStatus.code == 30001) {
                            finish()
                        }
                    }
                }
            })
    }


    /**
     * When the server returns null or no classes, the section title and list are hidden instead of
     * showing an empty list, and nothing in this class shows them again.
     */
    private fun getTeacherClasses() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.TEACHER_CLASS,
            object : RequestHelper.OnDataBack<List<TeacherClassBean>> {
                override fun onData(pData: List<TeacherClassBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_my_class).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_class).visibility = View.GONE
                    } else {
                        adapter.setNewData(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Also reruns after a confirmed enlistment. A null or empty result hides the section, so a
     * list that empties on refresh disappears instead of keeping stale rows on screen.
     */
    private fun enlistAssistantInfo() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.ENLIST_ASSISTANT_INFO,
            object : RequestHelper.OnDataBack<List<EnlistAssistantBean>> {
                override fun onData(pData: List<EnlistAssistantBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_attend_class).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_receive_teacher).visibility = View.GONE
                    } else {
                        adapterEnlist.setNewData(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Sends enrollId. When the server returns any non-null Boolean, false included, it reloads the
     * enlistment list so the row's status updates.
     */
    private fun enlistAssistantApply(enrollId: Int) {
        showProgressDialog()
        val map: MutableMap<String, Any> = ArrayMap()
        map["enrollId"] = enrollId
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.ENLIST_ASSISTANT_APPLY,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (pData != null) {
                        enlistAssistantInfo()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Submits the course under the applyCourse key, then reloads the whole header on any success
     * callback so the tags match the server's new state. This is the one request here that passes
     * 1 as the second argument.
     */
    private fun applyAssistantSubmit(applyCourseId: Int) {
        showProgressDialog()
        val map: MutableMap<String, Any> = ArrayMap()
        map["applyCourse"] = applyCourseId
        RequestHelper.doBaseRequest(
            this,
            1,
            map,
            null,
            Urls.APPLY_ASSISTANT_SUBMIT,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    getAssistantHomePageInfo()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * super.onClick is called first. Only ll_show_data is handled here, and it opens
     * ApplyMonitorActivity in its MONITOR_DATA mode.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.ll_show_data -> {
                IntentHelper.showApplyMonitorActivity(applicationContext, ApplyMonitorActivity.TYPE.MONITOR_DATA)
            }
        }
    }
}
