/*
 * Shows a paged list of help questions for one tag, taken from the intent extras "id" and "name",
 * using the base list activity's pageNum, size and load-more handling. onCreate sets up the screen
 * and fetches the current page through getHelperQuestion. Each load-more raises pageNum before
 * fetching again. The response callback either replaces or appends rows, and a failure rolls
 * pageNum back. Tapping a row opens that question's detail screen, and the action bar's right
 * button shares a path built from the tag id and the URL-encoded name.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.member.entity.QuestionBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.lang.ref.WeakReference
import java.net.URLEncoder

class HelperListActivity : BaseListActivity() {

    private val adapter by lazy {
        object : CommonAdapter<QuestionBean>(R.layout.item_helper_list, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: QuestionBean?) {
                item?.let {
                    helper.apply {
                        // Only the first row shows top_line. Each question is prefixed by its
                        // 1-based position, so the row at adapterPosition 2 reads "3.<title>".
                        setGone(R.id.top_line, adapterPosition != 0)
                            .setText(R.id.tv_question, "${adapterPosition + 1}.${item.title}")
                    }

                }
            }

        }
    }

    /**
     * Defaults to 0 when the intent has no "id" extra; it feeds both the request and the share
     * path.
     */
    private val tagId by lazy { intent.getIntExtra("id", 0) }

    /**
     * Falls back to an empty string, so the title and share fields never receive null.
     */
    private val name by lazy { intent.getStringExtra("name") ?: "" }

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

    override fun isImmerse() = true

    override fun getActionBarTitle(): String {
        return name
    }

    /**
     * pageNum is raised before the request; onFail lowers it again so the same page is requested
     * on the next try.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum = pageNum + 1
        getHelperQuestion(tagId)
    }

    /**
     * Left empty because pull-to-refresh is turned off in onCreate.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setRightImage(R.mipmap.ic_get_detail_share)
        setEnableRefresh(false)
        // Load-more is off here; setHasMorePages is called again after each successful response.
        setEnableLoadmore(false)
        getHelperQuestion(tagId)
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            Share2WX.Builder().apply {
                mActivity = WeakReference(this@HelperListActivity)
                thumb = "https://cdn.app.example/mp-assets/bg_helper_center.png"
                title = name
                description = ""
                // The name is encoded as UTF-8 so spaces and non-ASCII characters survive in the
                // query string; a space becomes "+".
                path = "/subPkg/extend/pages/help-list/index?id=$tagId&title=${URLEncoder.encode(name, "UTF-8")}"
            }.build().share()
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            (adapter.data[position] as QuestionBean).run {
                IntentHelper.showHelpDetailActivity(applicationContext, id)
            }
        }
    }

    private fun getHelperQuestion(tagId: Int) {
        ArrayMap<String, Any>().apply {
            put("tagId", tagId)
            put("pageNum", pageNum)
            put("size", this@HelperListActivity.size)
        }.run {
            RequestHelper.doBaseRequest(this@HelperListActivity, 0, this, null, Urls.GET_ALL_HELPER_QUESTION, object : RequestHelper.OnDataBack<List<QuestionBean>> {
                override fun onData(pData: List<QuestionBean>?, hasMore: Boolean?, dataCount: String?) {
                    // Called before the null check so the load-more indicator stops even when no
                    // data arrives.
                    finishLoadmore(0)
                    if (pData == null) return
                    // Page 1 replaces the list and later pages append to it. A null hasMore counts
                    // as no further pages.
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                    } else {
                        adapter.addData(pData)
                    }
                    setHasMorePages(hasMore ?: false)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    finishLoadmore(0)
                    // Undoes the increment from onLoadmore but never goes below 1, so a failed
                    // first page leaves pageNum unchanged.
                    if (pageNum > 1) pageNum = pageNum - 1
                    if (resultStatus != null) {
                        // A message is shown only when the failure carries a status object.
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }
}
