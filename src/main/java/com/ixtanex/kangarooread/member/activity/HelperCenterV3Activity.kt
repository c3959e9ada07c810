/*
 * Shows a help center that lists question types, each with its first few questions, and opens
 * search, a support screen, a type's full list or a question's detail on tap. The screen loads the
 * types first. It then sends one request per type for that type's questions. A latch counts those
 * replies, and once all have arrived the combined list is handed to the adapter on the main
 * thread. The action bar background fades in as the page scrolls.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.member.entity.LocalQuestionBean
import com.ixtanex.kangarooread.member.entity.QuestionBean
import com.ixtanex.kangarooread.member.entity.QuestionTypeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HelperCenterV3Activity : SimpleActivity() {

    // Released once every question type has finished loading its questions
    private var countDownLatch: CountDownLatch? = null

    /**
     * One entry per question type, in the order the types arrived. The per-type callbacks fill in
     * each entry's questions before the list is handed to the adapter.
     */
    private val questionList: MutableList<LocalQuestionBean> by lazy {
        mutableListOf<LocalQuestionBean>()
    }

    /**
     * Starts with an empty list and only gets data through setNewData. Each row builds its own
     * child RecyclerView and adapter over that row's question list.
     */
    private val adapter: CommonAdapter<LocalQuestionBean> by lazy {
        val mutableList: MutableList<LocalQuestionBean> = arrayListOf()
        object : CommonAdapter<LocalQuestionBean>(R.layout.item_helper_center, mutableList) {
            override fun convert(helper: BaseViewHolder, item: LocalQuestionBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.industry_title_iv)
                        .setImageURI(it.questionTypeBean.coverPic)
                    helper.getView<RecyclerView>(R.id.rv_child).layoutManager =
                        LinearLayoutManager(applicationContext)
                    helper.getView<RecyclerView>(R.id.rv_child).adapter =
                        object : CommonAdapter<QuestionBean>(R.layout.item_helper_center_child, it.list) {
                            override fun convert(holder: BaseViewHolder, bean: QuestionBean?) {
                                bean?.let {
                                    // Child rows are numbered from their adapter position, so the
                                    // second question reads "2.title". The top line's visibility
                                    // depends on whether the row is first.
                                    holder.setGone(R.id.top_line, holder.adapterPosition != 0)
                                        .setText(R.id.tv_desc, "${holder.adapterPosition + 1}.${bean.title}")
                                }
                            }
                        }
                    (helper.getView<RecyclerView>(R.id.rv_child).adapter as CommonAdapter<*>)
                        .setOnItemClickListener { baseQuickAdapter, view, i ->
                        IntentHelper.showHelpDetailActivity(applicationContext,
                            (baseQuickAdapter.data[i] as QuestionBean).id)
                    }
                    // The title row's click is only registered here. It is handled by the
                    // item-child listener set in onCreate.
                    helper.setGone(R.id.view_line, helper.adapterPosition != 0)
                        .setText(R.id.tv_title_bottom, it.questionTypeBean.name)
                        .setText(R.id.tv_title_top, "${it.questionTypeBean.name}相关")
                        .addOnClickListener(R.id.rl_title)
                }
            }
        }
    }

    override fun isImmerse() = true

    override fun registerEventbus() = false

    override fun getLayoutId() = R.layout.activity_helper_center_v3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is immersive, so content draws under the status bar. The bar is sized to 44dp
        // plus the status bar height to cover that strip.
        AppUtil.resizeView(
            findViewById<ActionBar>(R.id.actionbar),
            BaseActivity.screenWidth,
            ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight()
        )
        // The fading background view gets the same size as the action bar so it covers it exactly.
        AppUtil.resizeView(
            findViewById(R.id.view_alpha),
            BaseActivity.screenWidth,
            ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight()
        )
        // Pushes the bar's contents below the status bar.
        AppUtil.setViewMarginTop(findViewById<RelativeLayout>(R.id.rl_action_bar), BarUtils.getStatusBarHeight())
        // The header starts below the full bar height, 44dp plus the status bar.
        AppUtil.setViewMarginTop(findViewById<LinearLayout>(R.id.ll_header), ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight())
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener { _, _, scrollY, _, _ ->
            // Fade in the action bar background over the first 120dp of scrolling
            var alpha = scrollY.toFloat() / ConvertUtils.dp2px(120f)
            // Clamps at full opacity. If 120dp is 360px, a scrollY of 180 gives 0.5 and 720 gives
            // 2, which is capped to 1.
            if (alpha > 1f) {
                alpha = 1f
            }
            findViewById<View>(R.id.view_alpha).alpha = alpha
        }
        getHelperQuestionType()
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            val serviceTime = BaseApplication.getInstance().customServiceTime
            // A non-empty service-time text means the dialog is shown first. Its only button
            // continues to the support screen, and the cancel button is hidden.
            if (serviceTime.isNotEmpty()) {
                val dialogContent = DialogContent()
                dialogContent.title = "当前非服务时间段"
                dialogContent.content = BaseApplication.getInstance().customServiceTime
                dialogContent.ok = "知道了"
                dialogContent.showCancelBtn = false
                dialogContent.gravity = Gravity.START
                CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object :
                    CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        IntentHelper.showQiyuActivity(applicationContext)
                    }

                    override fun onClickCancel() {
                    }
                }).show(
                    supportFragmentManager, "CommonDialogFragment"
                )
            } else {
                IntentHelper.showQiyuActivity(applicationContext)
            }
        }
        findViewById<RelativeLayout>(R.id.rl_search_bar).setOnClickListener {
            IntentHelper.showSearchQuestionActivity(applicationContext)
        }
        // Only taps on the title area are handled. They open that type's full list, titled with
        // the type name plus the same suffix used in the row header.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.rl_title) {
                val bean = (adapter.data[position] as LocalQuestionBean)
                IntentHelper.showHelperListActivity(
                    applicationContext,
                    bean.questionTypeBean.id,
                    "${bean.questionTypeBean.name}相关"
                )
            }
        }
    }

    /**
     * The progress dialog stays up until every per-type request has answered, or until this
     * request fails or returns nothing.
     */
    private fun getHelperQuestionType() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this, 0, null,
            null, Urls.GET_HELPER_QUESTION_TYPE,
            object : RequestHelper.OnDataBack<MutableList<QuestionTypeBean>> {
                override fun onData(pData: MutableList<QuestionTypeBean>?, hasMore: Boolean?, dataCount: String?) {
                    // With no types, no latch is created and the list stays empty.
                    if (pData.isNullOrEmpty()) {
                        dismissProgressDialog()
                        return
                    }
                    pData.let {
                        // The latch is sized to the number of types and created before any request
                        // goes out, so every callback can count it down.
                        countDownLatch = CountDownLatch(it.size)
                        it.map {
                            // The entry is added before its request is sent, so the callback can
                            // find it by id.
                            questionList.add(LocalQuestionBean(it))
                            getHelperQuestion(it.id)
                        }
                        // Waiting on an IO thread keeps the main thread free while the per-type
                        // requests finish. The adapter is then updated on the main thread. For
                        // example, three types give a count of three, and the list appears after
                        // the third reply.
                        CoroutineScope(Dispatchers.IO).launch {
                            countDownLatch?.await()
                            withContext(Dispatchers.Main) {
                                dismissProgressDialog()
                                adapter.setNewData(questionList)
                            }
                        }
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

    /**
     * Asks for the first page of at most three questions for one type.
     */
    private fun getHelperQuestion(tagId: Int) {
        val map = ArrayMap<String, Any>()
        map["tagId"] = tagId
        map["pageNum"] = 1
        map["size"] = 3
        RequestHelper.doBaseRequest(
            this, 0, map,
            null, Urls.GET_ALL_HELPER_QUESTION,
            object : RequestHelper.OnDataBack<MutableList<QuestionBean>> {
                override fun onData(pData: MutableList<QuestionBean>?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        // The reply is matched to its type by id. If two types share an id, only
                        // the first gets the list. A null reply leaves the entry's list unchanged.
                        questionList.find {
                            it.questionTypeBean.id == tagId
                        }?.list = pData
                    }
                    // Counted down on both success and failure, so the waiting coroutine is
                    // released even when some types fail.
                    countDownLatch?.countDown()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                    // A failed type keeps whatever list its entry already had and still counts
                    // toward the latch.
                    countDownLatch?.countDown()
                }
            }
        )
    }
}
