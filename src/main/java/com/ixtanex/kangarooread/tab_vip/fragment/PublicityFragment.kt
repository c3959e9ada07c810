/*
 * Shows a full-width image list fetched from the config endpoint, plus membership buttons whose
 * visibility depends on the logged-in user's card status. onLoginSuccess drives both: it sets the
 * buttons and requests the image list, while onShowBabyInfo only caches the baby record used later
 * by the experience button. The action bar overlay takes its alpha from onActionBarChangeListener
 * and is reset to transparent, with the list back at the top, whenever the fragment is shown
 * again. Clicks send a logged-out user to login; otherwise they open the activation, purchase or
 * experience screens.
 */
package com.ixtanex.kangarooread.tab_vip.fragment

import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseMainFragment
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.fresco.showImage
import kotlinx.android.synthetic.main.fragment_publicity.*

class PublicityFragment : BaseMainFragment() {

    // Null until onShowBabyInfo delivers a record; while null, the experience button falls through
    // to the activation-step screen.
    private var babyInfoBean: BabyInfoBean? = null

    // Lazy, so one adapter is built on first access in initView and reused when
    // getConfigDetailInfo replaces its data. Each item is an image URL drawn at screen width; a
    // null item leaves that row's image untouched.
    private val adapter by lazy {
        object : CommonAdapter<String>(R.layout.item_image_ratio_1, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                item?.let {
                    showImage(helper.getView(R.id.img), it, BaseActivity.screenWidth)
                }
            }
        }
    }

    override fun initData() {

    }

    override fun initView() {
        // Moves the overlay action bar down by the status bar height so it isn't drawn under the
        // status bar.
        AppUtil.setViewMarginTop(actionbar, BarUtils.getStatusBarHeight())


        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(LinearItemWithBorderV2Decoration(0, 0, ConvertUtils.dp2px(100f)))
        recyclerView.adapter = adapter

        setOnClick()
        addScrollListener(recyclerView)
    }

    // Copies the alpha it receives onto fl_actionbar, so the bar's opacity tracks the value the
    // scroll listener reports.
    override fun onActionBarChangeListener(alpha: Float) {
        super.onActionBarChangeListener(alpha)
        fl_actionbar.alpha = alpha
    }

    /**
     * 设置开卡、激活、续卡按钮
     */
    private fun initBtns(userBean: UserBean?) {
        // Null user and any cardStatus other than 2 both show the experience and become-VIP
        // buttons; cardStatus 2 shows only activate. btn_continue_card is hidden in every branch.
        if (userBean == null) {
            // 未登录
            btn_experience.visibility = View.VISIBLE
            btn_become_vip.visibility = View.VISIBLE
            btn_activate.visibility = View.GONE
            btn_continue_card.visibility = View.GONE
            return
        }
        if (userBean.cardStatus == 2) {
            // 待激活
            btn_experience.visibility = View.GONE
            btn_become_vip.visibility = View.GONE
            btn_activate.visibility = View.VISIBLE
            btn_continue_card.visibility = View.GONE
            return
        }
        btn_experience.visibility = View.VISIBLE
        btn_become_vip.visibility = View.VISIBLE
        btn_activate.visibility = View.GONE
        btn_continue_card.visibility = View.GONE
        return

    }

    /**
     * 设置按钮的点击监听
     */
    private fun setOnClick() {
        // The fragment itself is the listener, so all three buttons are routed through onClick
        // below.
        btn_experience.setOnClickListener(this)
        btn_become_vip.setOnClickListener(this)
        btn_activate.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_publicity
    }

    /**
     * 用户信息登录成功
     */
    override fun onLoginSuccess(userBean: UserBean?, isOnRestart: Boolean) {
        super.onLoginSuccess(userBean, isOnRestart)
        // Runs on every login success, so buttons and images are refreshed each time, whatever
        // isOnRestart is.
        initBtns(userBean)
        getConfigDetailInfo()
    }

    override fun onShowBabyInfo(pData: BabyInfoBean?) {
        super.onShowBabyInfo(pData)
        this.babyInfoBean = pData
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            Logs.loge("debug", "PublicityFragment hidden:$hidden")
            // Posted to the main looper so it runs after the current main-thread work, then puts
            // the list at the top and makes the action bar fully transparent to match.
            Handler(Looper.getMainLooper()).post {
                recyclerView.scrollToPosition(0)
                fl_actionbar.alpha = 0f
            }
        }
    }

    private fun getConfigDetailInfo() {
        // requireActivity would throw once the fragment is detached, so the request is skipped
        // instead.
        if (activity == null) {
            return
        }
        val params = ArrayMap<String, Any>()
        // Asks the config endpoint for query type 19; the returned picList becomes the adapter's
        // entire data set.
        params["queryType"] = 19
        RequestHelper.doBaseRequest(requireActivity(), 0, params, null, Urls.CONFIG_DETAIL_INFO, object : RequestHelper.OnDataBack<TaskRuleBean> {
            override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                // A null payload keeps the current images; setNewData replaces the list rather
                // than appending.
                pData?.let {
                    adapter.setNewData(it.picList)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // On failure the server message is shown briefly; a null status shows nothing.
                resultStatus?.apply {
                    AppUtil.showShort(message)
                }
            }
        })
    }

    /**
     * 开卡、激活、体验按钮的点击事件
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            // Any button press while logged out opens login instead.
            if (BaseApplication.getInstance().isLogin()) {
                when (it.id) {
                    R.id.btn_activate /*激活*/ -> {
                        IntentHelper.showMySubscribedCardActivity(context)
                    }
                    R.id.btn_become_vip /*成为VIP 开卡*/ -> {
                        IntentHelper.showBuyCardActivity(context)
                    }
                    R.id.btn_experience /*体验会员*/ -> {
                        // An id of 0 counts as no baby: id 5 opens the experience home with 5,
                        // while id 0 or no cached info opens activation step 2 tagged "publicity".
                        babyInfoBean?.let { babyInfo ->
                            if (babyInfo.id != 0) {
                                IntentHelper.showExperienceHomeActivity(context, babyInfo.id)
                                // Non-local return from the inline let exits onClick itself,
                                // skipping the activation fallback.
                                return
                            }
                        }
                        IntentHelper.showActivateStep2Activity(context, "publicity")
                    }
                }
            } else {
                IntentHelper.showLoginActivity(context)
            }
        }
    }


    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun isSubFragment(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }

}
