/*
 * Hosts child fragments in the R.id.parent container and forwards login, baby-info and
 * notification callbacks to every child that is a BaseMainFragment. initData fills mFragments
 * before initView adds them, with curIndex picking the one shown. It also shows or hides a
 * new-user activity entrance and opens a web page when that entrance is tapped.
 */
package com.ixtanex.kangarooread.tab_vip.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.FragmentUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.base_fragment.BaseMainFragment
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.message.entity.MessageHomeBean
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import kotlinx.android.synthetic.main.fragment_vip.*

/**
 * VIP 启动的第一个界面
 */
class VipFragment : BaseMainFragment() {

    // Index into mFragments of the child that should be visible; login resets it to 0.
    private var curIndex: Int = 0
    private val mFragments = ArrayList<Fragment>()


    companion object {

        fun newInstance(): VipFragment {
            return VipFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vip
    }

    override fun initData() {
        // The list holds only VipMainFragment, so index 0 refers to it.
        mFragments.add(VipMainFragment())
    }

    override fun initView() {
        // Adds every fragment in mFragments to the container and shows the one at curIndex, so
        // mFragments must already be filled.
        FragmentUtils.add(childFragmentManager, mFragments, R.id.parent, curIndex)
        setOnClick()
    }


    /**
     * 用户信息登录成功后的展示
     */
    override fun onLoginSuccess(userBean: UserBean?, isOnRestart: Boolean) {
        super.onLoginSuccess(userBean, isOnRestart)
        curIndex = 0
        // Forces the first child visible after each login, in step with curIndex.
        FragmentUtils.showHide(0, mFragments)

        for (fragment in mFragments) {
            if (fragment is BaseMainFragment) {
                // Children receive onGetUserInfoSuccess, a different entry point from this
                // fragment's onLoginSuccess.
                fragment.onGetUserInfoSuccess(userBean, isOnRestart)
            }
        }
    }

    /**
     * 宝宝信息登录成功后的展示
     */
    override fun onShowBabyInfo(pData: BabyInfoBean?) {
        super.onShowBabyInfo(pData)
        for (fragment in mFragments) {
            if (fragment is BaseMainFragment) {
                fragment.onGetBabyInfoSuccess(pData)
            }
        }
    }

    /**
     * 新手活动是否展示
     */
    override fun onShowNewUserActivitySuccess(pData: Boolean?) {
        super.onShowNewUserActivitySuccess(pData)
        // Only true shows the entrance; null or false hides it, and ?. skips the update when the
        // view isn't there.
        iv_activity_entrance?.visibility = if (pData == true) View.VISIBLE else View.GONE
    }

    override fun onAllNotificationSuccess(pData: MessageHomeBean?) {
        super.onAllNotificationSuccess(pData)
        for (fragment in mFragments) {
            if (fragment is BaseMainFragment) {
                fragment.onGetAllNotificationSuccess(pData)
            }
        }
    }

    private fun setOnClick() {
        iv_activity_entrance.setOnClickListener(this)
    }

    /**
     * 新手活动点击事件
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.iv_activity_entrance -> {
                    // Opens Constants.NEW_BIE_URL in the app's web view screen.
                    IntentHelper.showWebViewActivity(context, Constants.NEW_BIE_URL)
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (curIndex == 1 && mFragments.size > 1) {
                (mFragments[1] as? VipMainFragment)?.checkPaymentError()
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
