/*
 * Hosts the coupon list fragment under an action bar titled 我的优惠券, with a back button. onCreate
 * copies the launching intent's "status" int, or 0 when it is absent, into the fragment's
 * arguments.
 */
package com.ixtanex.kangarooread.coupon.activity

import android.os.Bundle
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.coupon.fragment.CouponListFragment

/**
 * My coupons: hosts CouponListFragment (use, transfer and accept coupons). The "status" extra is
 * handed on to the fragment as an argument.
 */
class CouponListV2Activity : CommonActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_list_v2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after recreation the fragment manager restores the fragment and
        // its arguments, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = CouponListFragment()
            fragment.arguments = Bundle().apply { putInt("status", intent.getIntExtra("status", 0)) }
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
        }
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "我的优惠券"
    }

    override fun getActionBarBackgroundColor(): Int {
        // 0 is the colour int for fully transparent.
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
