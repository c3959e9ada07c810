/*
 * Loads the rating form for one book-bag order, shows it as a list of rating rows, lets the user
 * rate and tag each row, and submits the result. The bag order id is posted to the detail
 * endpoint, and the returned BookScoreBean is kept in bookScoreBean while its scoreList becomes
 * the adapter rows. Star taps, tag taps and ChooseUnsatisfiedBooks events all change state on the
 * beans. The submit button checks those beans before commit turns them into CommitScoreBean
 * entries and posts them with the footer's advice text. The popup shown after a successful commit
 * closes the activity when it is dismissed.
 */
package com.ixtanex.kangarooread.score.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.score.entity.BookScoreBean
import com.ixtanex.kangarooread.score.entity.CommitBean
import com.ixtanex.kangarooread.score.entity.CommitScoreBean
import com.ixtanex.kangarooread.score.entity.StarInfoBean
import com.ixtanex.kangarooread.score.entity.StarLineBean
import com.ixtanex.kangarooread.score.entity.StarTagBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.decoration.HorizonItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ScoreBookListPopup
import com.ixtanex.kangarooread.utils.popup.ScoreWithoutPointsPopup
import com.ixtanex.kangarooread.utils.popup.UnsatisfiedBookListPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import razerdp.basepopup.BasePopupWindow

/**
 * A list screen built on BaseAutoSetDataListV2Activity with refresh and paging turned off; it has
 * a header showing the bag number and how many edits are left, and a footer holding the advice
 * text box.
 */
class BagOrderScoreActivity : BaseAutoSetDataListV2Activity() {

    /**
     * Stays null until the first successful load in onHandle. It is then read by the row binder,
     * the submit checks, commit and onChooseTeacher, and the event handler writes into it.
     */
    var bookScoreBean: BookScoreBean? = null
    /**
     * Read from the intent's "id" extra, or 0 if the extra is missing. It is sent with the detail
     * request and the commit request, and it is passed to ScoreBookListPopup.
     */
    private val bagOrderId: Int by lazy {

        intent.getIntExtra("id", 0)
    }

    /**
     * There is one row per StarLineBean. Each row holds its own horizontal star list and a
     * TagFlowLayout, and both are rebuilt on every bind.
     */
    private val adapter: CommonAdapter<StarLineBean> by lazy {

        object : CommonAdapter<StarLineBean>(R.layout.item_star_line, arrayListOf()) {

            /**
             * A row's data index is adapterPosition minus headerLayoutCount. With one header,
             * adapter position 1 is row 0.
             */
            override fun convert(helper: BaseViewHolder, item: StarLineBean?) {
                try {
                    item?.let {
                        // Scores are 1-based, so a score of 3 reads starInfoList[2]. A score of 0
                        // shows the "tap a star to rate" prompt in grey, while a set score shows
                        // that star's text in yellow. The bottom_line flag is true for every row
                        // except the last.
                        helper.setText(R.id.tv_star_title, it.title)
                            .setGone(
                                R.id.bottom_line,
                                helper.adapterPosition - headerLayoutCount != data.size - 1
                            )
                            .setText(
                                R.id.tv_star_tip,
                                if (it.score == 0) "点击星星评分"
                                else it.starInfoList.get(it.score - 1).content
                            )
                            .setGone(
                                R.id.tv_star_tip, it.score == 0 || (it.score > 0 && it.starInfoList[it.score - 1].content.isNotEmpty())
                            )
                            .setGone(
                                R.id.tag_flow_layout,
                                it.score > 0 && it.starInfoList[it.score - 1].tagList.isNotEmpty()
                            )
                            .setTextColor(
                                R.id.tv_star_tip,
                                Color.parseColor(
                                    if (it.score > 0) {
                                        "#FFBD34"
                                    } else {
                                        "#B2B2B2"
                                    }
                                )
                            )
                            .setGone(
                                com.lihang.R.id.top, if (helper.adapterPosition - headerLayoutCount == 0 && bookScoreBean != null && bookScoreBean!!.isModified) {
                                    // The flag for the top view is true for row 0 only when the
                                    // loaded rating is a modification, and it is true for every
                                    // later row.
                                    true
                                } else helper.adapterPosition - headerLayoutCount > 0
                            )

                        // Holders are recycled, so the layout manager is set only when the view
                        // has none yet.
                        if (helper.getView<RecyclerView>(R.id.rv_stars).layoutManager == null) {
                            helper.getView<RecyclerView>(R.id.rv_stars).layoutManager =
                                LinearLayoutManager(
                                    applicationContext,
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                                )
                        }
                        // The decoration is added only once, so rebinding a recycled holder does
                        // not stack 13dp spacing.
                        if (helper.getView<RecyclerView>(R.id.rv_stars).itemDecorationCount == 0) {
                            helper.getView<RecyclerView>(R.id.rv_stars).addItemDecoration(
                                HorizonItemDecoration(
                                    ConvertUtils.dp2px(13f)
                                )
                            )
                        }
                        //初始化分数
                        helper.getView<RecyclerView>(R.id.rv_stars).adapter = object :
                            CommonAdapter<StarInfoBean>(R.layout.item_score_big_star, item.starInfoList) {
                            // A new star adapter is made on each bind over this row's
                            // starInfoList.
                            override fun convert(holder: BaseViewHolder, it: StarInfoBean?) {
                                it?.let {
                                    // The icon is chosen from the star's position together with
                                    // the row's current score.
                                    holder.setImageResource(
                                        R.id.iv_star, it.getStarImage(holder.adapterPosition, item.score)
                                    )
                                }
                            }
                        }
                        (helper.getView<RecyclerView>(R.id.rv_stars).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
                            item.score = position + 1
                            // The click lambda's own adapter parameter hides the field, so the
                            // outer list is named explicitly. The full refresh rebinds every row,
                            // which rebuilds its star icons, tip text and tag list for the new
                            // score.
                            this@BagOrderScoreActivity.adapter.notifyDataSetChanged()
                            // A tapped position below showBookScore means score ≤ showBookScore.
                            // With showBookScore 2, tapping star 1 or 2 opens the book picker,
                            // which matches the check the submit button makes.
                            if (item.showBookList && position < item.showBookScore && bookScoreBean != null) {
                                // The row index is passed so the chosen books can be written back
                                // to the matching scoreList entry, which is the index
                                // onChooseTeacher checks.
                                UnsatisfiedBookListPopup(this@BagOrderScoreActivity, item.bookList, helper.layoutPosition - headerLayoutCount).showPopupWindow()

                            }

                        }

                        // The tags come from the selected star level, and an unscored row gets an
                        // empty list. That means any tag that can be clicked belongs to a row with
                        // score ≥ 1.
                        helper.getView<TagFlowLayout>(R.id.tag_flow_layout).adapter =
                            object : TagAdapter<StarTagBean>(if (item.score > 0) item.starInfoList[item.score - 1].tagList else arrayListOf<StarTagBean>()) {
                                override fun getView(
                                    parent: FlowLayout?,
                                    position: Int,
                                    t: StarTagBean?
                                ): View? {
                                    // The view is inflated against the flow layout for its layout
                                    // params but is not attached, because the TagFlowLayout adds
                                    // it itself.
                                    val textView = LayoutInflater.from(this@BagOrderScoreActivity)
                                        .inflate(
                                            R.layout.item_score_tag,
                                            helper.getView(R.id.tag_flow_layout),
                                            false
                                        ) as TextView
                                    // A tag is styled from its isSelected flag, so selections made
                                    // earlier show again after a rebind.
                                    t?.let {
                                        textView.text = it.tag
                                        if (it.isSelected) {
                                            textView.setTextColor(Color.parseColor("#FFBD34"))
                                            textView.setBackgroundResource(R.drawable.bg_stroke_ffbd34_12dp)
                                        } else {
                                            textView.setTextColor(Color.parseColor("#999999"))
                                            textView.setBackgroundResource(R.drawable.bg_stroke_d5d5d5_13dp)
                                        }
                                    }
                                    return textView
                                }

                            }

                        // The click flips isSelected on the bean and restyles only the clicked
                        // view, without rebinding the row. commit later reads these flags.
                        helper.getView<TagFlowLayout>(R.id.tag_flow_layout)
                            .setOnTagClickListener { view, position, parent ->
                                val tag = item.starInfoList[item.score - 1].tagList[position]
                                tag.isSelected = !tag.isSelected
                                if (tag.isSelected) {
                                    view.findViewById<TextView>(R.id.text)
                                        .setTextColor(Color.parseColor("#FFBD34"))
                                    view.findViewById<TextView>(R.id.text)
                                        .setBackgroundResource(R.drawable.bg_stroke_ffbd34_12dp)
                                } else {
                                    view.findViewById<TextView>(R.id.text)
                                        .setTextColor(Color.parseColor("#999999"))
                                    view.findViewById<TextView>(R.id.text)
                                        .setBackgroundResource(R.drawable.bg_stroke_d5d5d5_13dp)
                                }
                                true
                            }
                    }

                } catch (e: Exception) {
                    // An exception in any bind step is logged, and the rest of that row's binding
                    // is skipped.
                    Logs.loge("debug", e.toString())
                }
            }

        }
    }
    /**
     * The header is inflated against the RecyclerView's parent for its layout params. onHandle
     * adds it to the adapter only once.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_bag_order,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )

    }

    override fun isImmerse(): Boolean {

        return true
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    /**
     * This footer's et_content_score_log is where onCreate sets the hint, onHandle restores the
     * earlier advice, and commit reads the text to send.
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

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {

        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {

        return null
    }


    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean = true

    /**
     * Left empty because onCreate turns off load-more.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {

    }

    /**
     * Left empty because onCreate turns off pull-to-refresh.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFitsSystemWindows(true)
        setBackgroundColor(Color.WHITE)
        // The whole form comes from a single request, so paging, refresh and overscroll are all
        // turned off.
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        if (footerView != null) {
            footerView!!.findViewById<EditText>(R.id.et_content_score_log).hint =
                "真实表达您对本次服务的感受与建议"
        }
        // The bag order id is the only request parameter.
        var map = ArrayMap<String, Any>()
        map.put("bagOrderId", bagOrderId)
        getList(
            true,
            0,
            map,
            null,
            Urls.GET_BAG_APPRISE_DETAIL,
            object : OnHandleJson<BookScoreBean, StarLineBean> {
                // This turns the detail response into rows. A null response returns null, and the
                // screen setup is skipped.
                override fun onHandle(pData: BookScoreBean?): MutableList<StarLineBean>? {
                    pData?.let {
                        // No header yet marks the first load, so the advice text, header texts,
                        // submit button, title and header are each set up only once.
                        if (adapter.headerLayoutCount == 0) {
                            // Advice that was already sent is put back into the footer so it can
                            // be edited.
                            if (it.advice.length > 0) {
                                footerView!!.findViewById<EditText>(R.id.et_content_score_log)
                                    .text = Editable.Factory.getInstance().newEditable(it.advice)
                            }
                            headerView.findViewById<View>(R.id.ll_modify).visibility =
                                if (!it.isModified) View.GONE else View.VISIBLE
                            // A leftCount of 0 shows "no more edits". Any other value shows "you
                            // have N edits left".
                            headerView.findViewById<TextView>(R.id.tv_modify_count).text =
                                if (it.leftCount == 0) "您已无修改机会" else "你只有${it.leftCount}次修改机会哦"

                            // This reduces to !isModified || leftCount > 0. A first rating, or a
                            // modification with edits left, gets the submit button, while a
                            // modification with 0 left gets none and is read-only.
                            if (!it.isModified || (it.isModified && it.leftCount > 0)) {
                                // submit_btn is looked up right after this call, so this footer
                                // has to be in place before the lookup.
                                setFooter(R.layout.bottom_button_view)
                                findViewById<CustomButton>(R.id.submit_btn).setOnClickListener {
                                    // The rating cannot be sent while any row has no stars.
                                    if(bookScoreBean!!.scoreList.any { it.score == 0 }){
                                        AppUtil.showShort("请先完成评分")
                                        return@setOnClickListener
                                    }
                                    // A row with a book list whose score is at or below
                                    // showBookScore needs at least one selected book. For example,
                                    // with showBookScore 2 and score 2 but no book picked, the
                                    // send is blocked and the picker opens for the first such row.
                                    if (bookScoreBean!!.scoreList.any { bean-> bean.showBookList && bean.score <= bean.showBookScore && bean.bookList.none{ it.isSelected } }) {
                                        AppUtil.showShort("请选择不满意的绘本")
                                        val bean=bookScoreBean!!.scoreList.firstOrNull { bean-> bean.showBookList && bean.score <= bean.showBookScore && bean.bookList.none{ it.isSelected } }?:return@setOnClickListener
                                        // The row is found by indexOf, and the -1 guard stops a
                                        // popup for a row that cannot be located.
                                        val index=bookScoreBean!!.scoreList.indexOf(bean)
                                        if(index==-1){
                                            return@setOnClickListener
                                        }
                                        UnsatisfiedBookListPopup(this@BagOrderScoreActivity, bean.bookList, index).showPopupWindow()

                                        return@setOnClickListener
                                    }
                                    commit()
                                }
                            }
                            // The title reads "edit rating" in modify mode and "bag rating"
                            // otherwise.
                            setTitle(
                                when (pData.isModified) {
                                    true -> "修改评分"
                                    else -> "书袋评分"
                                }
                            )
                            // This shows "bag number N" using the response's sequence.
                            headerView.findViewById<TextView>(R.id.bag_desc).text =
                                "第${it.sequence}个书袋"
                            // Adding the header makes headerLayoutCount non-zero, which turns off
                            // the first-load block on later calls.
                            adapter.addHeaderView(headerView)
                        }
                        // Assigned on every load after the first-load setup. The submit handler
                        // reads it through !! only when clicked, after this has run.
                        bookScoreBean=pData
                        // scoreList is handed back as this load's rows.
                        return pData.scoreList

                    }
                    return null
                }
            })
    }

    /**
     * Does nothing if no rating has been loaded. Otherwise it builds one CommitScoreBean per row
     * and posts them.
     */
    private fun commit() {
        bookScoreBean?.let {
            showProgressDialog()
            var scoreList = mutableListOf<CommitScoreBean>()
            // map is used only for its side effect, and each built bean is added to scoreList.
            it.scoreList.map { bean ->
                CommitScoreBean().apply {
                    score = bean.score
                    id = bean.id
                    // Only tags of the chosen star level are sent. A score of 4 reads
                    // starInfoList[3], and selected tags on other levels are dropped. score ≥ 1 is
                    // guaranteed by the submit button's check.
                    tagIds = bean.starInfoList[bean.score - 1].tagList.filter { it.isSelected }
                        .map { it.id }.toMutableList()
                    // Only the ids of the selected books go into the request.
                    bookList = bean.bookList.filter { it.isSelected }.map { it.id }.toMutableList()
                }.run { scoreList.add(this) }
            }
            var map = ArrayMap<String, Any>()
            map.put("bagOrderId", bagOrderId)
            // The advice is read from the footer text box when the request is sent.
            map.put("advice",footerView!!.findViewById<EditText>(R.id.et_content_score_log).text.toString())
            map.put("scoreList", scoreList)
            RequestHelper.doBaseRequest(
                this@BagOrderScoreActivity,
                1,
                map, null,
                Urls.COMMIT_BAG_ORDER_APPRAISE,
                object : RequestHelper.OnDataBack<CommitBean> {
                    override fun onData(
                        pData: CommitBean?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        // The progress dialog is closed in both the success and failure callbacks.
                        dismissProgressDialog()
                        pData?.let {
                            // A result with empty content and 0 points gets the plain thank-you
                            // popup, which only closes the screen. Any other result shows
                            // ScoreBookListPopup.
                            if (it.content.isEmpty() && it.points==0) {

                                ScoreWithoutPointsPopup(this@BagOrderScoreActivity).setOnDismissListener(object :
                                    BasePopupWindow.OnDismissListener() {
                                    override fun onDismiss() {
                                        finish()
                                    }
                                }).showPopupWindow()
                            } else {
                                ScoreBookListPopup(this@BagOrderScoreActivity, it, bagOrderId).setOnDismissListener(object :
                                    BasePopupWindow.OnDismissListener() {
                                    override fun onDismiss() {
                                        // Only this branch posts CompleteScore before finishing.
                                        EventBus.getDefault()
                                            .post(EventBusNotice.CompleteScore(""))
                                        finish()
                                    }
                                }).showPopupWindow()
                            }
                        }
                    }

                    // On failure the server message is shown and the screen stays open, so the
                    // user can send again.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
        }
    }
    /**
     * Runs on the main thread. It replaces the stored book list of the row at the event's
     * position, which changes both the submit check and the bookList that commit sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTeacher(params: EventBusNotice.ChooseUnsatisfiedBooks) {
        val list=params.getList()
        bookScoreBean?.let { scoreBean->
            if(scoreBean.scoreList.size>params.getPosition()){
                // The size check above ignores events that come before a load or that name a
                // position outside scoreList.
                scoreBean.scoreList[params.getPosition()].bookList=list
            }
        }

    }

}
