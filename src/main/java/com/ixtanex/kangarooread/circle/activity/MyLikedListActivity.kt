/*
 * Shows a paged list of users that a given user follows, or that follow that user, chosen by the
 * boolean intent extra "FLAG". The extra "id" names whose list it is. onCreate loads page one with
 * a progress dialog. Pull-to-refresh resets pageNum to 1 and load-more increments it; both call
 * the same loader, which replaces or appends the adapter data, updates the header count and tells
 * the base list whether more pages exist. Tapping an avatar opens that user's home page. Tapping
 * the follow button follows at once, or unfollows after a confirm popup, then patches that row's
 * followStatus in place.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.circle.entity.FollowBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.popup.ConfirmCancelFollowPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.util.ArrayList

/**
 * In following mode the other user's id is in followId, otherwise in userId, and every click
 * branch picks the field the same way.
 */
class MyLikedListActivity : BaseListActivity() {

    /**
     * Defaults to 0 when the extra is missing. It is sent as the path argument of both list
     * requests and compared with the logged-in user's id for the title; the getter is exposed to
     * the JVM as userIdExtra.
     */
    @get:JvmName("userIdExtra") private val userId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * True selects the following list and false the fans list; it decides the request URL, title,
     * header text and which id field identifies the other user.
     */
    private val isLiked by lazy {
        intent.getBooleanExtra("FLAG", false)
    }

    private val adapter by lazy {
        object : CommonAdapter<FollowBean>(R.layout.item_follow, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: FollowBean?) {
                if (item != null) {
                    helper.getView<SimpleDraweeView>(R.id.avatar_img)
                            .setImageURI(item.followAvatar)
                    val followTextView = helper.getView<View>(R.id.follow)
                    // The button is marked selected only when followStatus is 0, so its look
                    // follows the same status that picks its label below.
                    followTextView.isSelected = item.followStatus == 0
                    // the follow button is only shown for users other than the logged-in one
                    val showFollowBtn = if (isLiked) {
                        !BaseApplication.getInstance().isLogin
                                || item.followId != BaseApplication.getInstance().getUser_2().id
                    } else {
                        !BaseApplication.getInstance().isLogin
                                || item.userId != BaseApplication.getInstance().getUser_2().id
                    }
                    // Joins the non-empty managerDes and writerDes with " · " between them: "A"
                    // and "B" give "A · B", only writerDes "B" gives "B", and neither gives an
                    // empty text that hides the description view.
                    val stringList = ArrayList<String>()
                    if (item.managerDes.isNotEmpty()) {
                        stringList.add(item.managerDes)
                    }
                    if (item.writerDes.isNotEmpty()) {
                        stringList.add(item.writerDes)
                    }
                    var fen = ""
                    for (str in stringList) {
                        fen += if (str == stringList[0]) str else " · $str"
                    }
                    val spannableString = fen
                    // The top view shows only on the first data row: with one header, adapter
                    // position 1 minus 1 header is 0, so it is visible. The label is chosen by
                    // followStatus 0, 5 or any other value. The two child click listeners feed the
                    // handler set in onCreate.
                    helper.setText(R.id.name_txt, item.followName)
                            .setGone(R.id.follow, showFollowBtn)
                            .setGone(R.id.top, helper.adapterPosition - headerLayoutCount != 0)
                            .setText(R.id.follow, if (item.followStatus == 0) "关注TA" else if (item.followStatus == 5) "已关注" else "相互关注")
                            .setGone(R.id.descriptionTextView, spannableString.isNotEmpty())
                            .setText(R.id.descriptionTextView, spannableString)
                            .addOnClickListener(R.id.follow)
                            .addOnClickListener(R.id.avatar_img)
                }
            }
        }
    }

    /**
     * Inflated against the RecyclerView's parent without attaching, so it gets that parent's
     * layout params; being lazy, it is first built after the base onCreate has set up the
     * RecyclerView.
     */
    private val emptyView by lazy {
        layoutInflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_like, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)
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

    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * The list is a plain vertical list built with the application context, with no item
     * decoration below.
     */
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Picks one of four titles: following or fans mode, each split by whether the logged-in user
     * is the one whose list is shown.
     */
    override fun getActionBarTitle(): String {
        return if (isLiked) {
            if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().getUser_2().id == userId) "我的关注" else "TA的关注"
        } else {
            if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().getUser_2().id == userId) "我的粉丝" else "TA的粉丝"
        }
    }

    /**
     * 0 is a fully transparent color int, so the action bar has no painted background.
     */
    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    /**
     * Resetting to page 1 makes the loader replace the list instead of appending; no dialog is
     * shown because the refresh header already indicates progress.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        if (isLiked) {
            getFollowList(false)
        } else {
            getFansList(false)
        }
    }

    /**
     * The page is advanced before the request; on failure or null data the loader steps it back,
     * so a failed load of page 3 leaves pageNum at 2 for the next try.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum += 1
        if (isLiked) {
            getFollowList(false)
        } else {
            getFansList(false)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //加载头部view
        adapter.addHeaderView(headerView)
        // The header is added before the first load; setHeaderView checks headerLayoutCount so it
        // is not added a second time.
        setBackgroundColor(Color.WHITE)
        if (isLiked) {
            getFollowList(true)
        } else {
            getFansList(true)
        }


        // The position is used directly as an index into adapter.data; follow and cancelFollow add
        // headerLayoutCount back when asking for a redraw.
        adapter.onItemChildClickListener =
                BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                   when (view.id) {
                        R.id.avatar_img -> {//用户头像
                            val follow = adapter.data[position] as FollowBean
                            IntentHelper.showUserHomeV2Activity(applicationContext, if (isLiked) follow.followId else follow.userId)
                        }
                        R.id.follow -> {//关注/取消关注
                            val follow = adapter.data[position] as FollowBean
                            // Status 0 follows without confirmation; any other status opens the
                            // popup, and only its first choice, index 0, unfollows.
                            if (follow.followStatus == 0) {
                                follow(if (isLiked) follow.followId else follow.userId, position)
                            } else {
                                ConfirmCancelFollowPopup(applicationContext, object : OnItemClickListener {
                                    override fun OnItemClick(index: Int) {
                                        if (index == 0) {
                                            cancelFollow(if (isLiked) follow.followId else follow.userId, position)
                                        }
                                    }
                                }).showPopupWindow()
                            }
                        }
                    }
                }

    }

    /**
     * Re-adds the header if it was removed, then writes the total in a mode-specific text; a null
     * dataCount from the server shows 0.
     */
    internal fun setHeaderView(count: Int) {
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView)
        }
        val followCountTxt = headerView.findViewById<TextView>(R.id.follow_count)
        followCountTxt.text = (if (isLiked) "全部关注" else "粉丝共") + count + "人"
    }

    /**
     * The server answers with the new followStatus, which is stored in the row and redrawn at
     * position plus header count. A null answer only closes the dialog, and a failure shows the
     * server message.
     */
    private fun follow(followId: Int, position: Int) {
        showProgressDialog()
        val param = ArrayMap<String, Any>()
        param["followId"] = followId
        RequestHelper.doBaseRequest(this, 0, param, null, Urls.ADD_FOLLOW_USER, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    adapter.data[position].followStatus = pData
                    adapter.notifyItemChanged(position + adapter.headerLayoutCount)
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
     * Any non-null answer resets the row's followStatus to 0 locally, which turns the button back
     * into its unselected follow state.
     */
    internal fun cancelFollow(followId: Int, position: Int) {
        showProgressDialog()
        val param = ArrayMap<String, Any>()
        param["followId"] = followId
        RequestHelper.doBaseRequest(this, 0, param, null, Urls.CANCEL_FOLLOW_USER, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    adapter.data[position].followStatus = 0
                    adapter.notifyItemChanged(position + adapter.headerLayoutCount)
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
     * The dialog appears only for the initial load; refresh and load-more rely on their own
     * indicators, which are finished in both callbacks either way.
     */
    private fun getFollowList(showDialog: Boolean) {
        if (showDialog) {
            showProgressDialog()

        }
        val param = ArrayMap<String, Any>()
        param["pageNum"] = pageNum
        // Pages hold 20 items; pageNum comes from the base list activity and is shared with
        // onRefresh and onLoadmore.
        param["size"] = 20
        RequestHelper.doBaseRequest(this, 0, param, arrayOf(userId), Urls.FOLLOW_USER_LIST, object : RequestHelper.OnDataBack<List<FollowBean>> {
            override fun onData(pData: List<FollowBean>?, hasMore: Boolean?, dataCount: String?) {
                if (showDialog) {
                    dismissProgressDialog()
                }
                finishRefresh()
                finishLoadmore()
                if (pData != null) {
                    // The header count is updated on every successful page, not only the first.
                    setHeaderView(dataCount?.toInt() ?: 0)
                    // Page 1 replaces the data and shows the empty view when the list is empty;
                    // later pages append.
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                        if (pData.isEmpty()) {
                            adapter.setEmptyView(emptyView)
                        }
                    } else {
                        adapter.addData(pData)
                    }
                    // A null hasMore is treated as no more pages, which stops further load-more
                    // calls.
                    setHasMorePages(hasMore ?: false)
                } else {
                    if (pageNum > 1) pageNum -= 1
                    adapter.setNewData(ArrayList())
                    adapter.setEmptyView(emptyView)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showDialog) {
                    dismissProgressDialog()
                }
                finishRefresh()
                finishLoadmore()
                // The page is stepped back only above 1, so pageNum never drops below 1; the list
                // keeps what it already shows.
                if (pageNum > 1) pageNum -= 1
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Same flow as getFollowList except for the fans URL; a change to one loader should be
     * mirrored in the other.
     */
    private fun getFansList(showDialog: Boolean) {
        if (showDialog) {
            showProgressDialog()

        }
        val param = ArrayMap<String, Any>()
        param["pageNum"] = pageNum
        param["size"] = 20
        RequestHelper.doBaseRequest(this, 0, param, arrayOf(userId), Urls.FANS_USER_LIST, object : RequestHelper.OnDataBack<List<FollowBean>> {
            override fun onData(pData: List<FollowBean>?, hasMore: Boolean?, dataCount: String?) {
                if (showDialog) {
                    dismissProgressDialog()
                }
                finishRefresh()
                finishLoadmore()
                if (pData != null) {
                    setHeaderView(dataCount?.toInt() ?: 0)
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                        if (pData.isEmpty()) {
                            adapter.setEmptyView(emptyView)
                        }
                    } else {
                        adapter.addData(pData)
                    }
                    setHasMorePages(hasMore ?: false)
                } else {
                    if (pageNum > 1) pageNum -= 1
                    adapter.setNewData(ArrayList())
                    adapter.setEmptyView(emptyView)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showDialog) {
                    dismissProgressDialog()
                }
                finishRefresh()
                finishLoadmore()
                if (pageNum > 1) pageNum -= 1
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

}
