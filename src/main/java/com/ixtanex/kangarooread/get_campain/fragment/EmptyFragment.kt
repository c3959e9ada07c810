/*
 * Shows a placeholder screen that inflates fragment_empty and writes a fixed no-data message into
 * its tv text view. It turns off the action bar, the back button and event bus registration
 * through the base fragment's hooks.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.view.View
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment

class EmptyFragment : BaseFragment(){

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_empty
    }

    override fun initView(view: View?) {
        // Looks up the text view on the fragment's own root view rather than the parameter, so it
        // relies on that view already existing.
        this.view!!.findViewById<TextView>(R.id.tv).text = "暂无数据"
    }

    override fun initData() {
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

    companion object {
        fun newInstance(): EmptyFragment {
            return EmptyFragment()
        }
    }
}
