/*
 * Shows a paged list of replies to one topic, fetched from the topic reply endpoint and shown
 * through PostAdapter, with a no-data footer once the server reports no more pages. Arguments read
 * in onCreateView set the topic id, sort type and optional reply id before initView asks for the
 * first page. onRefresh, onLoadmore and refreshList all go through topicReplyList, which reads the
 * shared pageNum to decide whether to replace or append rows. Share clicks from the adapter open a
 * popup that either sends a link through Share2WX or builds a share image on a background
 * coroutine. SyncLikes events from EventBus flip the liked state of the matching reply in place.
 */
package com.ixtanex.kangarooread.home.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.components.share.TopicShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.activity.TopicDetailActivity
import com.ixtanex.kangarooread.home.adapter.PostAdapter
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.OnShareListener
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicReplyFragment : BaseListFragment(), OnShareListener {
    private var sortType = 0
    private var topicId = ""
    private var topicReplyId = 0
    /**
     * Built on first use. Because activity is asserted non-null, that first use must happen while
     * the fragment is attached.
     */
    private val adapter by lazy {
        PostAdapter(activity!!, arrayListOf())
    }
    /**
     * Inflated with the RecyclerView's parent so it gets matching layout params, but not attached,
     * because the adapter adds it as a footer. It needs the fragment's view to exist already.
     */
    private val notDataView: View by lazy {
        LayoutInflater.from(activity)
            .inflate(R.layout.no_data_view, (view?.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup), false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Pull-to-refresh and overscroll are turned off, so new pages arrive only through load-more or
     * refreshList.
     */
    override fun initData() {
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
    }

    /**
     * Starts at page 1 with the arguments already read in onCreateView.
     */
    override fun initView() {
        refreshList()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        // Registers this fragment so the adapter's share clicks reach onShare.
        adapter.setOnShareListener(this)
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        topicReplyList(sortType)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page is advanced before the request. If the request fails, onFail moves it back so a
        // retry asks for the same page.
        pageNum++
        topicReplyList(sortType)
    }

    override fun onShare(data: PostBean) {
        // Casts the host to TopicDetailActivity and returns without a popup until that activity
        // has both its QR code and its topic loaded.
        if ((activity as TopicDetailActivity).qrCode == null || (activity as TopicDetailActivity).topicBean == null)
            return
        SharePopup(context!!, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                when (position) {
                    0 -> {
                        Share2WX.Builder().apply {
                            mActivity = WeakReference(activity as TopicDetailActivity)
                            thumb = ""
                            title = "${BaseApplication.getInstance().user_2.accountVo.nickname}邀请你来参与话题讨论"
                            description = ""
                            // The shared path carries the current user's id as shareId together
                            // with this fragment's topicId.
                            path = "pages/topic-detail/index?shareId=${BaseApplication.getInstance().user_2.id}&page=topicDetail&topicId=${topicId}"
                        }.build().share()
                    }
                    1 -> {
                        showProgressDialog()
                        // The order matters: index 0 is the user's avatar, 1 is the QR code and 2
                        // is the reply author's avatar, and they are read back by index below.
                        val list = mutableListOf(
                            ImageBean(BaseApplication.getInstance().user_2.accountVo.avatar),
                            ImageBean((activity as TopicDetailActivity).qrCode!!),
                            ImageBean(data.accountAvatar)
                        )
                        // Read on the main thread before the launch, so the background coroutine
                        // never needs the activity to get the topic.
                        val topicBean = (activity as TopicDetailActivity).topicBean!!
                        GlobalScope.launch {
                            // Fills in each ImageBean's bitmap before the builder below reads
                            // them.
                            downloadMultiImages(list)
                            val view = TopicShareView.Builder().apply {
                                setName(BaseApplication.getInstance().user_2.accountVo.nickname)
                                setAvatarBitmap(list[0].bitmap)
                                setQrCodeBitmap(list[1].bitmap)
                                setTopicTitle(topicBean.title)
                                setTopicContent(topicBean.content)
                                setTopicFavoriteCount(topicBean.attendCount)
                                // Expects optionList to hold positive first and negative second;
                                // a missing option gives an empty title.
                                setTopicPositiveTitle(topicBean.optionList.getOrNull(0)?.content ?: "")
                                setTopicNegativeTitle(topicBean.optionList.getOrNull(1)?.content ?: "")
                                setReplyAvatarBitmap(list[2].bitmap)
                                setMyReplyBean(data.myReplyBean)
                            }.build()
                            // UI work is moved back to the main thread. activity?.let skips the
                            // popup if the fragment was detached while the images were loading.
                            GlobalScope.launch(Dispatchers.Main) {
                                dismissProgressDialog()
                                activity?.let { ShareImageShowPopup(it, view).showPopupWindow() }
                            }
                        }
                    }
                    else -> return
                }
            }
        }).showPopupWindow()
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            // A missing "id" becomes "0". getInt gives 0 for missing keys, and a topicReplyId of 0
            // means the reply id is left out of the request.
            topicId = arguments!!.getString("id") ?: "0"
            sortType = arguments!!.getInt("TYPE")
            topicReplyId = arguments!!.getInt("id_")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    fun refreshList() {
        pageNum = 1
        topicReplyList(sortType)
    }

    //获取话题回复列表
    private fun topicReplyList(sortType: Int) {
        val map = ArrayMap<String, Any>()
        map["topicId"] = topicId
        map["pageNum"] = pageNum
        map["size"] = size
        map["sortType"] = sortType
        if (topicReplyId != 0)
            map["topicReplyId"] = topicReplyId

        activity!!.let {
            RequestHelper.doBaseRequest(it, 0, map, null, Urls.TOPIC_REPLY_LIST, object : RequestHelper.OnDataBack<List<PostBean>> {
                override fun onData(pData: List<PostBean>?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        // Marks every returned reply with status 2 before display. map is used
                        // here only for this side effect.
                        it.map { bean -> bean.status = 2 }
                        if (pageNum == 1)
                            adapter.setNewData(pData)
                        else {
                            // This removes rows already shown by topicReplyId. For example, with
                            // 10 rows shown and a page of 10 where 2 repeat, allData has 18 rows,
                            // and takeLast(18 - 10) appends only the 8 new ones.
                            val originSize = adapter.data.size
                            val allData = listOf(adapter.data, it)
                                .flatten()
                                .distinctBy { it.topicReplyId }
                            val newData = allData.takeLast(allData.size - originSize)
                            adapter.addData(newData)
                        }
                    }
                    finishRefresh()
                    finishLoadmore()
                    // A null hasMore counts as no more pages.
                    hasMorePages = hasMore ?: false
                    // 设置数据全部加载完毕
                    if (hasMore == true)
                        adapter.removeAllFooterView()
                    else {
                        // Adds the footer only once, even when several pages report no more data.
                        if (adapter.footerLayoutCount == 0)
                            adapter.addFooterView(notDataView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // Undoes the increment from onLoadmore but never drops below page 1.
                    if (pageNum > 1)
                        pageNum--
                    finishRefresh()
                    finishLoadmore()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // Matches on both topicReplyId and type, toggles myLiked, updates the count with the
        // "like" payload for a partial rebind, and stops at the first match.
        adapter.data.forEachIndexed { index, it ->
            if (params.id == it.topicReplyId && params.type == it.type) {
                val isLike = !it.myLiked
                var likeCount = 0
                // Unliking never goes below zero: if likeCount is 0 and the reply was liked, the
                // count stays 0.
                if (isLike) likeCount = it.likeCount + 1 else {
                    if (it.likeCount > 0)
                        likeCount = it.likeCount - 1
                }
                it.myLiked = isLike
                it.likeCount = likeCount
                adapter.notifyItemChanged(index, "like")
                return
            }
        }
    }
}
