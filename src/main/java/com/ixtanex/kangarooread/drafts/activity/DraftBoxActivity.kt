/*
 * Shows the draft box by merging drafts cached in the local Realm database ahead of drafts fetched
 * from the server, and lets the user edit one, delete one, or clear all. On create and on restart,
 * the local cache is queried asynchronously, and only then is page 1 requested from the server,
 * where the response handler prepends the local rows. Deletion is routed by each row's
 * isLocalCache flag: local drafts go through DataBaseUtils, server drafts through
 * DEL_POST_DRAFTS_LIST. The database helper is released in onDestroy.
 */
package com.ixtanex.kangarooread.drafts.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.drafts.entity.DraftBean
import com.ixtanex.kangarooread.drafts.entity.LocalDraftBean
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.data_base.DataBaseUtils
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout

import io.realm.RealmResults
import io.realm.Sort

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 草稿箱列表
 */
class DraftBoxActivity : BaseAutoSetDataListV2Activity() {

    private val adapter by lazy { DraftAdapter(mutableListOf()) }
    private val dataBaseUtils by lazy { DataBaseUtils() }
    /**
     * Local drafts sorted newest first. It is null until the first async query has loaded, and it
     * is read both by the page-1 merge and by local deletion.
     */
    private var localCache: RealmResults<LocalDraftBean>? = null

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String? {
        return "草稿箱"
    }

    override fun setEmptyView(): View? {
        return layoutInflater.inflate(
            R.layout.empty_clockin,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun setFooterView(): View? {
        return null
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemWithBorderV2Decoration(
            ConvertUtils.dp2px(10F),
            ConvertUtils.dp2px(16F),
            ConvertUtils.dp2px(16F)
        )
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Load-more is switched off in onCreate, so this path only runs if it is enabled again.
        pageNum++
        getAllPostDraftsList(pageNum, size)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnClick()
        setBackgroundColor(Color.parseColor("#F7F7F7"))
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setRightText("清空", 13F)
        setRightTextColor(Color.parseColor("#FF8811"))

        // The server request waits for the local query to finish, so page 1 can merge the local
        // drafts; if the request ran first, localCache would still be null and no local rows would
        // appear.
        dataBaseUtils.findCacheDraftsAsync {
            if (it.isLoaded) {
                localCache = it.sort("updateTime", Sort.DESCENDING)
                // Listeners are cleared on the sorted results; the list is refreshed by
                // re-querying in onRestart rather than by Realm change notifications.
                localCache?.removeAllChangeListeners()
                getAllPostDraftsList(1, size)
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Re-runs the same load when the user returns, for example from the edit screen, so
        // changed or new drafts show up.
        dataBaseUtils.findCacheDraftsAsync {
            if (it.isLoaded) {
                localCache = it.sort("updateTime", Sort.DESCENDING)
                localCache?.removeAllChangeListeners()
                getAllPostDraftsList(1, size)
            }
        }
    }

    private fun setOnClick() {
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as DraftBean
            when (view.id) {
                R.id.btn_delete -> {
                    confirmDelete(position)
                }
                R.id.btn_edit -> {
                    // Local drafts are opened by their database recordId, and server drafts by
                    // their server id.
                    if (bean.isLocalCache) {
                        IntentHelper.showSendPostActivity(IntentHelper.getLocalDraftPostParams(bean.recordId))
                    } else {
                        IntentHelper.showSendPostActivity(IntentHelper.getDraftPostParams(bean.id))
                    }
                }
            }
        }
    }

    private fun getAllPostDraftsList(pageNum: Int, pageSize: Int) {
        val hashMap = ArrayMap<String, Any>()
        hashMap["pageNum"] = pageNum
        hashMap["pageSize"] = pageSize
        getList(
            true, 1, hashMap, null,
            Urls.GET_ALL_POST_DRAFTS_LIST,
            object : OnHandleJson<List<DraftBean>, DraftBean> {
                // On page 1, local rows go first and then the server rows: 2 local drafts plus 3
                // from the server give a list of 5. If the server data is null on page 1, the
                // result stays empty, so local drafts are not shown either.
                override fun onHandle(pData: List<DraftBean>?): List<DraftBean>? {
                    dismissProgressDialog()
                    val result = mutableListOf<DraftBean>()
                    // Local drafts are listed ahead of the server drafts on the first page
                    if (pData != null && pageNum == 1) {
                        val list = mutableListOf<DraftBean>()
                        localCache?.forEach {
                            list.add(DraftBean().apply {
                                recordId = it.id
                                content = it.content
                                title = it.title
                                // The local record holds its audio list as a JSON string, which is
                                // parsed into AudioBean objects here; the video and image lists
                                // keep their defaults, so local rows can only show the audio
                                // preview or none.
                                audioList = JSONObject.parseArray(it.audioList, AudioBean::class.java)
                                updateTime = it.updateTime
                                isLocalCache = true
                            })
                        }
                        result.addAll(list)
                        result.addAll(pData)
                    }
                    // Later pages pass the server data through unchanged.
                    return if (pageNum == 1) {
                        result
                    } else {
                        pData
                    }
                }
            }
        )
    }

    private fun delAllPostDraftsList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.DEL_ALL_POST_DRAFTS_LIST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    // Local drafts and their audio are cleared only after the server clear
                    // succeeds. The page-1 reload that follows dismisses the progress dialog
                    // through its handler, while a local failure is only logged and triggers no
                    // reload.
                    dataBaseUtils.removeAllDraftsAndLocalAudios({
                        Logs.loge("debug", "database delete success")
                        getAllPostDraftsList(1, size)
                    }, {
                        Logs.loge("debug", it.message)
                    })
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun delPostDraftsList(position: Int) {
        showProgressDialog()
        val hashMap = ArrayMap<String, Any>()
        // The request carries a single server id; local drafts never reach this method because
        // confirmDelete sends them elsewhere.
        hashMap["idList"] = mutableListOf(adapter.data[position].id)
        RequestHelper.doBaseRequest(
            this,
            1,
            hashMap,
            null,
            Urls.DEL_POST_DRAFTS_LIST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // The row is removed by the position captured when the delete button was
                    // clicked.
                    adapter.remove(position)
                    if (adapter.data.isEmpty()) {
                        // When the last row is gone, the empty view is set so the empty layout
                        // appears.
                        adapter.setEmptyView(emptyView)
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
     * Asks for confirmation before deleting the row at this position; the bean is read only when
     * OK is pressed.
     */
    private fun confirmDelete(position: Int) {
        val dc = DialogContent()
        dc.title = "是否要删除此草稿？"
        dc.showCancelBtn = true
        dc.cancel = "取消"
        dc.ok = "确定"
        val dialogFragment = CommonDialogFragment.newInstance(dc)
        dialogFragment.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                val bean = adapter.data[position]
                if (bean.isLocalCache) {
                    // If the local query has not loaded yet (localCache is null), pressing OK on a
                    // local draft does nothing.
                    localCache?.let {
                        dataBaseUtils.removeCacheDraftAsync(bean.recordId, {
                            // Remove the locally recorded audio file of the draft as well
                            CoroutineScope(Dispatchers.IO).launch {
                                if (bean.audioList.isNotEmpty() && bean.audioList[0].url.isNotEmpty() &&
                                    File(bean.audioList[0].url).exists()) {
                                    FileUtils.delete(File(bean.audioList[0].url))
                                }
                            }
                            // UI changes are posted with runOnUiThread, so they run on the main
                            // thread whichever thread calls back.
                            runOnUiThread {
                                adapter.remove(position)
                                if (adapter.data.isEmpty()) {
                                    adapter.setEmptyView(emptyView)
                                }
                            }
                        }) {
                            runOnUiThread {
                                AppUtil.showShort("删除失败")
                            }
                        }
                    }
                } else {
                    delPostDraftsList(position)
                }
            }

            override fun onClickCancel() {
            }
        })
        dialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Asks for confirmation and then clears both server and local drafts through
     * delAllPostDraftsList.
     */
    private fun confirmClear() {
        val dc = DialogContent()
        dc.title = "是否要清空草稿箱？"
        dc.showCancelBtn = true
        dc.cancel = "取消"
        dc.ok = "确定"
        val dialogFragment = CommonDialogFragment.newInstance(dc)
        dialogFragment.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                delAllPostDraftsList()
            }

            override fun onClickCancel() {
            }
        })
        dialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_actionbar_right -> {
                // The clear dialog is offered only while the list has at least one row.
                if (adapter.data.isNotEmpty()) {
                    confirmClear()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the database helper that the async queries and deletions used.
        dataBaseUtils.release()
    }
}
