/*
 * Fragment base that turns off the action bar and back button and gives an empty title.
 */
package com.ixtanex.kangarooread.base.base_fragment

abstract class SimpleFragment : BaseFragment() {
    protected override fun showActionBar(): Boolean {
        return false
    }

    protected override fun showBackBtn(): Boolean {
        return false
    }

    protected override fun getActionBarTitle(): String? {
        return ""
    }
}
