/*
 * Lets the user rate one picture book and submit the ratings. onCreate loads the book's appraisal
 * detail through the base class's getList. onHandle turns the response into rows of StarLineBean
 * for ScoreAdapter, and on the first load it also adds a header with title and cover, fills in any
 * saved advice text and installs a submit button. Submitting requires every row to have a nonzero
 * score. commit then sends each row's score and the ids of its selected tags, plus the advice
 * text. A result popup follows, and closing it finishes the activity.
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
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.components.Book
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

/**
 * 功能：    单本绘本评分
 */
class SingleBookScoreActivity : BaseAutoSetDataListV2Activity() {

    /**
     * Latest response from onHandle; both the submit check and commit read its scoreList.
     */
    private var bookScoreBean: BookScoreBean? = null

    /**
     * Book id taken from the intent extra "id", or 0 when the extra is absent; it is sent with
     * both the load and the commit requests.
     */
    private val bookId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    private val adapter: ScoreAdapter by lazy {
        ScoreAdapter()
    }

    /**
     * Inflated against the RecyclerView's parent for layout params but not attached; onHandle adds
     * it to the adapter once.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_single_book_score,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    /**
     * Footer holding the advice EditText; onHandle and commit later dereference footerView with
     * !!.
     */
    override fun setFooterView(): View? {
        return layoutInflater.inflate(
            R.layout.footer_score_edit_text,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun setEmptyView(): View? {
        return layoutInflater.inflate(
            R.layout.empty_textview,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun getActionBarTitle(): String = "绘本评分"

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    /**
     * Left empty because onCreate turns off refresh and load-more.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFitsSystemWindows(true)
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        // The hint is set only when the footer exists.
        if (footerView != null) {
            footerView!!.findViewById<EditText>(R.id.et).hint = "真实表达您对此本绘本的感受"
        }
        val mapParam = ArrayMap<String, Any>()
        mapParam["bookId"] = bookId
        // The first argument is true and the map carries only bookId; onHandle decides which rows
        // the base class shows.
        getList(
            true,
            0,
            mapParam,
            null,
            Urls.GET_BOOK_APPRAISE_DETAIL,
            object : BaseAutoSetDataListV2Activity.OnHandleJson<BookScoreBean?, StarLineBean> {
                override fun onHandle(pData: BookScoreBean?): MutableList<StarLineBean>? {
                    if (pData != null) {
                        //adapter.headerLayoutCount是0表示没有addHeader
                        if (adapter.headerLayoutCount == 0) {
                            if (pData.advice.isNotEmpty()) {
                                footerView!!.findViewById<EditText>(R.id.et)
                                    .setText(Editable.Factory.getInstance().newEditable(pData.advice))
                            }
                            // submit_btn is looked up in the activity right after this call, so
                            // the button lookup depends on this layout being set first.
                            setFooter(R.layout.bottom_button_view)
                            findViewById<CustomButton>(R.id.submit_btn).setOnClickListener {
                                // A score of 0 marks an unrated row, and any such row blocks the
                                // submit. bookScoreBean is already set by the time a tap can
                                // happen, because onHandle assigns it before returning.
                                if (bookScoreBean!!.scoreList.any { it.score == 0 }) {
                                    AppUtil.showShort("请先完成评分")
                                } else {
                                    commit()
                                }
                            }
                            headerView.findViewById<TextView>(R.id.tv_book_name).text =
                                pData.title
                            headerView.findViewById<Book>(R.id.book).setBookImage(pData.coverImg)
                            adapter.addHeaderView(headerView)
                        }
                        // The same scoreList object is returned to the base class, and commit
                        // reads scores and tag selections from it.
                        bookScoreBean = pData
                        return pData.scoreList
                    }
                    return null
                }
            })
    }

    /**
     * This is only reached from the submit button after every score is at least 1, which keeps the
     * starInfoList index below non-negative.
     */
    private fun commit() {
        if (bookScoreBean != null) {
            showProgressDialog()
            val scoreList = ArrayList<CommitScoreBean>()
            bookScoreBean!!.scoreList.forEach {
                scoreList.add(CommitScoreBean().apply {
                    score = it.score
                    id = it.id
                    // The star level at index score - 1 supplies the tags. For example, score 3
                    // uses starInfoList[2] and keeps only the ids of its selected tags.
                    tagIds = it.starInfoList[it.score - 1]
                        .tagList.filter { it.isSelected }
                        .map { it.id }.toMutableList()
                })
            }
            val mapParam = ArrayMap<String, Any>()
            mapParam["bookId"] = bookId
            // Sent as typed, and it may be empty.
            mapParam["advice"] = footerView!!.findViewById<EditText>(R.id.et).text.toString()
            mapParam["scoreList"] = scoreList
            RequestHelper.doBaseRequest(
                this,
                1,
                mapParam,
                null,
                Urls.COMMIT_BOOK_APPRAISE,
                object : RequestHelper.OnDataBack<CommitBean?> {
                    override fun onData(pData: CommitBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            // Empty content with 0 points shows the no-points popup. Any points or
                            // any content, for example 5 points, shows ScorePopup with the whole
                            // bean instead.
                            if (pData.content.isEmpty() && pData.points == 0) {
                                ScoreWithoutPointsPopup(this@SingleBookScoreActivity).setOnDismissListener(object :
                                    BasePopupWindow.OnDismissListener() {
                                    override fun onDismiss() {
                                        finish()
                                    }
                                }).showPopupWindow()
                            } else {
                                ScorePopup(this@SingleBookScoreActivity, pData).setOnDismissListener(
                                    object : BasePopupWindow.OnDismissListener() {
                                        override fun onDismiss() {
                                            // Posted only on the ScorePopup path, before the
                                            // activity finishes; this activity itself does not
                                            // register for EventBus.
                                            EventBus.getDefault().post(EventBusNotice.CompleteScore(""))
                                            finish()
                                        }
                                    }).showPopupWindow()
                            }
                        }
                    }

                    // On failure the activity stays open, so the user can submit again.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
        }
    }

}
