/*
 * Base for main-screen list fragments that shows or hides the host activity's player based on
 * scroll direction, and reports a 0..1 action bar ratio from RecyclerView scrolling.
 * addScrollListener attaches a listener chosen by view type; each listener records direction in
 * isSlideUp and, when scrolling stops, removes the player after an upward slide or adds it
 * otherwise. Data callbacks from outside, including EventBus login and logout events, launch on
 * the main thread, poll until initView has set inited, then call an open hook that subclasses
 * override.
 */
package com.ixtanex.kangarooread.base.base_fragment

import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BasePlayerActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.message.entity.MessageHomeBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.ObservableScrollView
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseMainAutoSetDataListFragment : BaseAutoSetDataListFragment() {

    /**
     * Shared by both scroll listeners; true when content last moved upward (scrollY or dy
     * increasing), read when scrolling stops.
     */
    private var isSlideUp = false//判断列表是否向上滑动
    /**
     * Set only by initView after initListView returns; waitForInited polls it.
     */
    protected var inited = false

    protected fun addPlayer() {
        if (activity is BasePlayerActivity) {
            (activity as BasePlayerActivity).addPlayer()
        }
    }

    protected fun removePlayer() {
        if (activity is BasePlayerActivity) {
            (activity as BasePlayerActivity).removePlayer()
        }
    }

    protected fun addScrollListener(scroll_view: ViewGroup) {
        // Any other ViewGroup gets no listener, so the player is not toggled by its scrolling.
        if(scroll_view  is ObservableScrollView) {
            addObservableScrollListener(scroll_view)
        }else if(scroll_view is RecyclerView) {
            addRecyclerViewScrollListener(scroll_view)
        }
    }

    protected abstract fun isSubFragment(): Boolean // 子Fragment 显示时不添加播放器

    protected abstract fun initListView()

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Only becoming visible re-adds the player; hiding leaves it alone.
        if (!isSubFragment() && !hidden) {
            addPlayer()
        }
    }

    private fun addObservableScrollListener(scrollView: ObservableScrollView) {
        scrollView.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                if (scrollY > oldScrollY) {
                    isSlideUp = true
                } else if (scrollY < oldScrollY) {
                    isSlideUp = false
                }
            })

        scrollView.setOnScrollStatusListener(object : ObservableScrollView.OnScrollStatusListener {
            override fun onScrolling() {
            }

            override fun onScrollStop() {
                if (isSlideUp) {// slide up
                    removePlayer()
                } else {// slide down
                    addPlayer()
                }
            }
        })
    }

    private fun addRecyclerViewScrollListener(scrollView: RecyclerView) {
        scrollView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the player is toggled only once the list
                // settles.
                if(newState == 0) {
                    if (isSlideUp) {// slide up
                        removePlayer()
                    } else {// slide down
                        addPlayer()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy of 0 counts as downward, so a zero-delta callback before idle leads to
                // addPlayer.
                isSlideUp = dy > 0
                // slide listView
                val deltaDistance = ConvertUtils.dp2px(100f)

                // Distance is clamped to deltaDistance; e.g. with deltaDistance 300 px, first item
                // top -150 gives 150 and alpha 0.5, top -400 gives 300 and alpha 1.0, and an
                // off-screen first item (-1) also gives 1.0.
                val scrollYDistance = getScrollYDistance(recyclerView).let {
                    if(it == -1) {
                        return@let deltaDistance
                    }else {
                        return@let if(it < deltaDistance) it else deltaDistance
                    }
                }

                onActionBarChangeListener(scrollYDistance.toFloat()/deltaDistance)
            }
        })
    }


    protected open fun onActionBarChangeListener(alpha: Float) {

    }

    // 只根据第一个条目计算滑动距离, 第一个条目不可见时返回 -1
    private fun getScrollYDistance(recyclerView: RecyclerView): Int {
        // Throws if the RecyclerView has no LinearLayoutManager.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val position = 0
        val firstVisiableChildView = layoutManager.findViewByPosition(position)
        if(firstVisiableChildView != null) {
            // position is 0, so this is just -top: how far the first item has scrolled above the
            // list's top edge.
            return position * firstVisiableChildView.height - firstVisiableChildView.top
        }
        return -1
    }

    /**
     * Returns at once if inited is already true, otherwise rechecks every 100 ms.
     */
    private suspend fun waitForInited() = withContext(Dispatchers.IO) {
        while (!inited) {
            delay(100)
        }
    }

    fun onGetBabyInfoSuccess(babyInfoBean: BabyInfoBean?) {
        // Runs in GlobalScope, so the wait and hook are not cancelled with the fragment; the hook
        // itself runs on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            waitForInited()
            onShowBabyInfo(babyInfoBean)
        }
    }
    fun onGetUserInfoSuccess(userBean: UserBean?,isOnRestart: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            waitForInited()
            onLoginSuccess(userBean,isOnRestart)
        }
    }
    fun onGetNewUserActivitySuccess(pData: Boolean?) {
        GlobalScope.launch(Dispatchers.Main) {
            waitForInited()
            onShowNewUserActivitySuccess(pData)
        }
    }
    fun onGetAllNotificationSuccess(pData: MessageHomeBean?) {
        GlobalScope.launch(Dispatchers.Main) {
            waitForInited()
            onAllNotificationSuccess(pData)
        }
    }

    fun onGetUserUpdateInfo(pData: UpgradeInfoBean?) {
        GlobalScope.launch(Dispatchers.Main) {
            waitForInited()
            onUserUpdateInfoSuccess(pData)
        }
    }

    protected open fun onUserUpdateInfoSuccess(pData: UpgradeInfoBean?) {

    }

    protected open fun onShowNewUserActivitySuccess(pData: Boolean?) {

    }

    /**
     * Order matters: inited goes true only after the list view exists, releasing any waiting
     * callbacks.
     */
    override fun initView() {
        initListView()
        inited = true
    }

    protected open fun onShowBabyInfo(pData: BabyInfoBean?) {

    }

    protected open fun onLoginSuccess(userBean: UserBean?, isOnRestart: Boolean) {

    }

    protected open fun onAllNotificationSuccess(pData: MessageHomeBean?) {}


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutSuccess(params: EventBusNotice.LogoutSuccess) {
        // Logout reuses the user callback with a null user, so onLoginSuccess must handle null.
        onGetUserInfoSuccess(null,false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(params: EventBusNotice.LoginSuccess) {
        // Login reads the current user from the application's user_2 rather than from the event.
        onGetUserInfoSuccess(BaseApplication.getInstance().user_2,false)
    }
}
