/*
 * Shows a course-scoring screen for the camp whose id comes from the intent. It loads the camp's
 * appraisal detail once, builds the header, footer and submit button from the first non-null
 * response, and hands its scoreList to ScoreAdapter as the rows. The loaded detail is kept in
 * bookScoreBean, which links the load callback to the submit click and to commit(). Submitting is
 * blocked until every item has a nonzero score. commit() then posts each item's score with the
 * selected tags of that star level, plus the advice text. A result popup follows, and dismissing
 * it finishes the activity.
 */
package com.ixtanex.kangarooread.score.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.score.adapter.ScoreAdapter
import com.ixtanex.kangarooread.score.entity.BookScoreBean
import com.ixtanex.kangarooread.score.entity.CommitBean
import com.ixtanex.kangarooread.score.entity.CommitScoreBean
import com.ixtanex.kangarooread.score.entity.StarLineBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ScorePopup
import com.ixtanex.kangarooread.utils.popup.ScoreWithoutPointsPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

class CourseScoreActivity : BaseAutoSetDataListV2Activity() {

    /**
     * Null until the load callback stores a response, so a submit click before then does nothing.
     */
    private var bookScoreBean: BookScoreBean? = null
    /**
     * Falls back to 0 when the intent has no "id" extra; the same value is sent as campId by both
     * the load and commit requests.
     */
    private val campId: Int by lazy { intent.getIntExtra("id", 0) }
    private val adapter: ScoreAdapter by lazy { ScoreAdapter() }
    /**
     * Inflated against the RecyclerView's parent for layout params but not attached; it reaches
     * the list only through adapter.addHeaderView in the load callback.
     */
    private val headerView: View by lazy { layoutInflater.inflate(R.layout.header_course_score, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setFooterView(): View {
        return layoutInflater.inflate(R.layout.footer_score_edit_text, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setEmptyView(): View {
        return layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Left empty because refresh is switched off in onCreate.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    /**
     * Left empty because load-more is switched off in onCreate.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFitsSystemWindows(true)
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        // The safe calls skip the text when no empty or footer view exists.
        emptyView?.findViewById<TextView>(R.id.tv_content)?.text = "暂无内容"
        footerView?.findViewById<EditText>(R.id.et_edit_text)?.hint = "真实表达您对课程学习的感受与建议"
        val params = ArrayMap<String, Any>()
        params["campId"] = campId
        // A single request for page 0; onHandle turns the response into the adapter's rows and
        // sets up the screen as a side effect.
        getList(true, 0, params, null, Urls.GET_CAMP_APPRISE_DETAIL, object : BaseAutoSetDataListV2Activity.OnHandleJson<BookScoreBean, StarLineBean> {
            override fun onHandle(pData: BookScoreBean?): List<StarLineBean>? {
                if (pData != null) {
                    // Header setup runs only while the adapter has no header, so a later response
                    // cannot add a second header or another submit button.
                    if (adapter.headerLayoutCount == 0) {
                        // Prefills advice the user saved earlier; an empty advice leaves the hint
                        // visible.
                        if (pData.advice.isNotEmpty()) {
                            footerView!!.findViewById<EditText>(R.id.et_edit_text)
                                    .text = Editable.Factory.getInstance().newEditable(pData.advice)
                        }
                        headerView.findViewById<View>(R.id.ll_modify).visibility = if (pData.isModified) View.VISIBLE else View.GONE
                        // For example, leftCount 2 gives the "2 chances left" message, while 0
                        // gives the no-chances text.
                        headerView.findViewById<TextView>(R.id.tv_modify_count).text = if (pData.leftCount == 0) "您已无修改机会" else "你只有${pData.leftCount}次修改机会哦"
                        // Adds the submit button for a new score, or for a modified one with edits
                        // left; a modified score with leftCount 0 or below gets no button, so the
                        // screen is read-only.
                        if ((!pData.isModified) || (pData.isModified && pData.leftCount > 0)) {
                            setFooter(R.layout.bottom_button_view)
                            // Looked up right after setFooter, which is what puts the button into
                            // the view tree.
                            findViewById<CustomButton>(R.id.submit_btn).setOnClickListener {
                                bookScoreBean?.let {
                                    // A score of 0 marks an unrated item. This check also
                                    // guarantees score - 1 is a valid index in commit().
                                    if (it.scoreList.any { score -> score.score == 0 }) {
                                        AppUtil.showShort("请先完成评分")
                                    } else {
                                        commit()
                                    }
                                }
                            }
                        }
                        title = if (pData.isModified) "修改评分" else "课程评分"
                        adapter.showTopMargin = pData.isModified
                        headerView.findViewById<TextView>(R.id.tv_course_name).text = pData.campTitle
                        headerView.findViewById<SimpleDraweeView>(R.id.sd_cover).setImageURI(pData.coverPicture)
                        // The assistant row and the teacher row use the same test: both are
                        // visible only when the assistant avatar and the name are both non-empty,
                        // and otherwise both are hidden.
                        headerView.findViewById<View>(R.id.rl_assistant).visibility = if (pData.assistantAvatar.isNotEmpty() && pData.assistantName.isNotEmpty()) View.VISIBLE else View.GONE
                        headerView.findViewById<View>(R.id.rl_teacher).visibility = if (pData.assistantAvatar.isEmpty() || pData.assistantName.isEmpty()) View.GONE else View.VISIBLE
                        headerView.findViewById<SimpleDraweeView>(R.id.sd_assistant_avatar).setImageURI(pData.assistantAvatar)
                        headerView.findViewById<TextView>(R.id.sd_assistant_name).text = "${pData.assistantName} 助教"
                        adapter.addHeaderView(headerView)
                    }
                    // Stored on every non-null response, so submit and commit() always read the
                    // latest data.
                    bookScoreBean = pData
                    return pData.scoreList
                }
                // A null response gives no rows and leaves the header, footer and bookScoreBean
                // untouched.
                return null
            }
        })
    }

    /**
     * Sends the current ratings and shows a progress dialog; both result callbacks dismiss that
     * dialog.
     */
    private fun commit() {
        bookScoreBean?.let {
            showProgressDialog()
            val scoreList = mutableListOf<CommitScoreBean>()
            it.scoreList.forEach { score ->
                val commitBean = CommitScoreBean()
                commitBean.score = score.score
                commitBean.id = score.id
                // Uses the star level that matches the chosen score: score 3 reads starInfoList[2]
                // and keeps the ids of its selected tags only.
                commitBean.tagIds = score.starInfoList[score.score - 1].tagList.filter { tag -> tag.isSelected }.map { tag -> tag.id }.toMutableList()
                scoreList.add(commitBean)
            }
            val params = ArrayMap<String, Any>()
            params["campId"] = campId
            // Whatever the footer EditText holds is sent, including an empty string.
            params["advice"] = footerView!!.findViewById<EditText>(R.id.et_edit_text).text.toString()
            params["scoreList"] = scoreList
            RequestHelper.doBaseRequest(this, 1, params, null, Urls.COMMIT_CAMP_APPRAISE, object : RequestHelper.OnDataBack<CommitBean> {
                override fun onData(pData: CommitBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (pData != null) {
                        // Empty content with 0 points picks the plain popup. Its dismissal only
                        // finishes the activity and posts no CompleteScore.
                        if (pData.content.isEmpty() && pData.points == 0) {
                            ScoreWithoutPointsPopup(this@CourseScoreActivity)
                                    .setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                                        override fun onDismiss() {
                                            finish()
                                        }
                                    })
                                    .showPopupWindow()
                        } else {
                            // In every other case the popup receives the result. Its dismissal
                            // notifies subscribers before closing the screen.
                            ScorePopup(this@CourseScoreActivity, pData)
                                    .setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                                        override fun onDismiss() {
                                            //评分成功后刷新待评价和已评价列表
                                            EventBus.getDefault().post(EventBusNotice.CompleteScore(""))
                                            finish()
                                        }
                                    })
                                    .showPopupWindow()
                        }
                    }
                }

                // On failure the screen stays open so the user can submit again; a message shows
                // only when a status object arrives.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
        }
    }
}
