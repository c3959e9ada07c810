/*
 * Hosts a single ReadBookV2Fragment at index 0 inside the R.id.content frame. Each time the
 * activity comes back from being stopped, it asks that fragment to redraw its view.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleFragmentActivity
import com.ixtanex.kangarooread.read_book.fragment.ReadBookV2Fragment

class ReadBookActivity : SimpleFragmentActivity() {

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_read_book
    }

    override fun setShowIndex(): Int {
        return 0
    }

    override fun setFragments(): MutableList<Fragment> {
        return mutableListOf(ReadBookV2Fragment())
    }

    override fun setContainerId(): Int {
        // Looks up the frame only to return its id, which is R.id.content, so the layout must
        // already be inflated when this is called.
        return findViewById<FrameLayout>(R.id.content).id
    }

    override fun onNavigationClick(index: Int) {
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs only after onStop, so the refresh happens on return from another screen
        // and not on first launch. The type check guards the cast.
        if (fragments.isNotEmpty() && fragments[0] is ReadBookV2Fragment) {
           (fragments[0] as ReadBookV2Fragment).setView()
        }
    }

}
