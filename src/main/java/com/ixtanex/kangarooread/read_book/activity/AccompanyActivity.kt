/*
 * Hosts a single AccompanyFragment in a full-screen activity without EventBus, and leaves the base
 * class's navigation-click hook empty, since only fragment index 0 exists.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleFragmentActivity
import com.ixtanex.kangarooread.read_book.fragment.AccompanyFragment

class AccompanyActivity : SimpleFragmentActivity() {

    override fun setFragments(): List<Fragment> {
        return mutableListOf<Fragment>(AccompanyFragment())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_read_book
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun setContainerId(): Int {
        // The id is read from the FrameLayout that has the id content in activity_read_book, so
        // the fragment is placed in that frame.
        return findViewById<FrameLayout>(R.id.content).id
    }

    override fun setShowIndex(): Int {
        return 0
    }

    /**返回到此页面时会被调用*/
    override fun onRestart() {
        super.onRestart()
    }

    override fun onNavigationClick(index: Int) {
    }

}
