/*
 * Base for main-screen fragments that tracks the scroll direction of three kinds of scrollable
 * view, hides or re-adds the host activity's player when scrolling stops, and reports a
 * scroll-based alpha to subclasses. The scroll callbacks share isSlideUp: they write it while the
 * view moves and read it once scrolling stops. Data callbacks for baby info, user, new-user
 * activity, notifications and upgrade info launch on the main thread. Each one suspends until
 * initView has run, then passes its data to an overridable hook. Login and logout events go
 * through the same user-info path.
 */
package com.ixtanex.kangarooread.base.base_fragment

import android.view.View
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
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.LollipopFixedWebView
import com.ixtanex.kangarooread.utils.ObservableScrollView
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseMainFragment : BaseFragment() {
    /**
     * Written during scrolling and read when scrolling stops; the web view and
     * ObservableScrollView listeners keep the old value when the offset does not change, while the
     * RecyclerView listener resets it to false when dy is zero.
     */
    private var isSlideUp = false
    /**
     * Becomes true only in initView(root_view), after the subclass setup has finished; the data
     * callbacks poll it before delivering anything.
     */
    protected var inited = false

    protected abstract fun isSubFragment(): Boolean

    protected abstract fun initView()

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Sub fragments skip this, so only a top-level fragment re-adds the player when shown
        // again; becoming hidden does not remove the player here.
        if (!isSubFragment() && !hidden) {
            addPlayer()
        }
    }

    /**
     * Receives the scroll offset divided by 150dp in pixels, which is 0 at the top; RecyclerView
     * values are capped at 1, the other two kinds are not.
     */
    protected open fun onActionBarChangeListener(alpha: Float) {

    }

    /**
     * Does nothing unless the host activity is a BasePlayerActivity; removePlayer follows the same
     * rule.
     */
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

    /**
     * Any other ViewGroup type falls through, so no listener is attached and no alpha is ever
     * reported for it.
     */
    protected fun addScrollListener(scroll_view: ViewGroup) {
        when (scroll_view) {
            is ObservableScrollView -> {
                addObservableScrollListener(scroll_view)
            }
            is RecyclerView -> {
                addRecyclerViewScrollListener(scroll_view)
            }
            is LollipopFixedWebView -> {
                addWebViewScrollListener(scroll_view)
            }
        }
    }

    private fun addWebViewScrollListener(scroll_view: LollipopFixedWebView) {
        scroll_view.setOnScrollChangedListener { _, t, _, old_t ->
            if (t > old_t) {
                isSlideUp = true        // 向上滑动
            } else if (t < old_t) {
                isSlideUp = false       // 向下滑动
            }

            // Example: if 150dp is 450px, t of 225 gives 0.5 and t of 900 gives 2.0, since nothing
            // clamps the ratio.
            onActionBarChangeListener(t.toFloat() / ConvertUtils.dp2px(150f))
        }
        scroll_view.setOnScrollStatusListener(
            object : ObservableScrollView.OnScrollStatusListener {
                override fun onScrolling() {
                }

                // An upward slide hides the player and anything else re-adds it; a stop with no
                // earlier movement uses the initial false and adds it.
                override fun onScrollStop() {
                    if (isSlideUp) {
                        // 上滑
                        removePlayer()
                    } else {
                        // 下滑
                        addPlayer()
                    }
                }
            })
    }

    private fun addObservableScrollListener(scroll_view: ObservableScrollView) {
        // Same direction and alpha logic as the web view listener, driven by NestedScrollView's
        // scroll callback.
        scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView?, scroll_x, scroll_y, old_scroll_x, old_scroll_y ->
            if (scroll_y > old_scroll_y) {
                // 向上滑动
                isSlideUp = true
            } else if (scroll_y < old_scroll_y) {
                // 向下滑动
                isSlideUp = false
            }

            onActionBarChangeListener(scroll_y.toFloat() / ConvertUtils.dp2px(150f))
        })
        scroll_view.setOnScrollStatusListener(
            object : ObservableScrollView.OnScrollStatusListener {
                override fun onScrolling() {
                }

                override fun onScrollStop() {
                    if (isSlideUp) {
                        // 上滑
                        removePlayer()
                    } else {
                        // 下滑
                        addPlayer()
                    }
                }
            })
    }

    private fun addRecyclerViewScrollListener(scroll_view: RecyclerView) {
        scroll_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The player changes only when the list settles, not on every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isSlideUp) {
                        // 上滑
                        removePlayer()
                    } else {
                        // 下滑
                        addPlayer()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A positive dy means the content moved toward the end of the list.
                isSlideUp = dy > 0

                val dp2px = ConvertUtils.dp2px(150f)
                val scroll_y = getScrollYDistance(recyclerView)
                // A -1 (item 0 not attached) and offsets past 150dp both map to the full value, so
                // the ratio stays within 0..1. Example: item 0 with its top at -120px and 150dp =
                // 450px gives 120/450 ≈ 0.27.
                val alpha = if (scroll_y != -1 && scroll_y < dp2px) scroll_y else dp2px
                onActionBarChangeListener((alpha.toFloat()) / dp2px)
            }
        })
    }

    private fun getScrollYDistance(recyclerView: RecyclerView): Int {
        // Requires a LinearLayoutManager; with any other layout manager this cast throws.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val position: Int = 0
        val firstVisibleChildView = layoutManager.findViewByPosition(position)
        // Only item 0 is measured, and with position 0 the product is zero. The result is
        // therefore how far its top sits above the list top, or -1 when that view is not attached.
        return if (firstVisibleChildView == null) {
            -1
        } else (position) * firstVisibleChildView.height - firstVisibleChildView.top
    }

    private suspend fun waitForInited() {
        // Polls every 100ms on the IO dispatcher without blocking the main thread, and returns
        // only once inited is true; the caller then resumes on Main.
        withContext(Dispatchers.IO) {
            while (!inited) {
                delay(100)
            }
        }
    }

    fun onGetBabyInfoSuccess(babyInfoBean: BabyInfoBean?) {
         // Runs in GlobalScope, so the coroutine is not bound to this fragment's lifecycle and
         // keeps waiting until inited turns true.
         GlobalScope.launch(Dispatchers.Main) {
            waitForInited()

             onShowBabyInfo(babyInfoBean)
        }
    }

    protected open fun onShowBabyInfo(pData: BabyInfoBean?) {}

    fun onGetUserInfoSuccess(userBean: UserBean?, isOnRestart: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            waitForInited()
            Logs.loge("debug", "base init ---> " + this@BaseMainFragment.tag + " get user info success")
            // Goes to the overridable onLoginSuccess(UserBean?, Boolean), a different overload
            // from the EventBus subscriber below.
            onLoginSuccess(userBean, isOnRestart)
        }
    }

    fun onGetNewUserActivitySuccess(pData: Boolean?) {
        GlobalScope.launch(Dispatchers.Main) {
            waitForInited()
            onShowNewUserActivitySuccess(pData)
        }
    }

    protected open fun onShowNewUserActivitySuccess(pData: Boolean?) {

    }

    fun onGetAllNotificationSuccess(pData: MessageHomeBean?) {
        GlobalScope.launch(Dispatchers.Main) {
            waitForInited()
            onAllNotificationSuccess(pData)
        }
    }

    protected open fun onAllNotificationSuccess(pData: MessageHomeBean?) {

    }

    fun onGetUserUpdateInfo(pData: UpgradeInfoBean?) {
        GlobalScope.launch(Dispatchers.Main) {
            waitForInited()
            onUserUpdateInfoSuccess(pData)
        }
    }

    protected open fun onUserUpdateInfoSuccess(pData: UpgradeInfoBean?) {

    }

    protected open fun onLoginSuccess(userBean: UserBean?, isOnRestart: Boolean) {

    }

    override fun initView(root_view: View) {
        // The subclass view setup runs before inited is set, so deferred callbacks only reach
        // hooks after views exist.
        initView()
        Logs.loge("debug", "base init ---> " + this.tag)
        inited = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutSuccess(params: EventBusNotice.LogoutSuccess) {
        // A logout arrives as a null user through the same wait-then-deliver path.
        onGetUserInfoSuccess(null, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(params: EventBusNotice.LoginSuccess) {
        // The user is read from the application's user_2 field, not from the event.
        onGetUserInfoSuccess(BaseApplication.getInstance().user_2, false)
    }
}
