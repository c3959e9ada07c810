/*
 * Adds every fragment from setFragments to one container at creation and shows the one at
 * setShowIndex; showCurrentFragment later changes which one is visible. Both paths pass the new
 * index to onNavigationClick, so the subclass's navigation matches the shown fragment; indexes
 * must lie within the list.
 */
package com.ixtanex.kangarooread.base.base_activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.FragmentUtils

abstract class SimpleFragmentActivity : SimpleActivity() {

    private val mFragments: MutableList<Fragment> = ArrayList()

    private var curIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragments().forEach {
            mFragments.add(it)
        }
        curIndex = setShowIndex()
        FragmentUtils.add(supportFragmentManager, mFragments, setContainerId(), curIndex)
        onNavigationClick(curIndex)
    }

    protected fun showCurrentFragment(index: Int) {
        this.curIndex = index
        FragmentUtils.showHide(this.curIndex, mFragments)
        onNavigationClick(this.curIndex)
    }

    /**
     * Read-only view of the same list, not a copy.
     */
    protected val fragments: List<Fragment> get() = mFragments

    protected abstract fun setContainerId(): Int

    protected abstract fun setFragments(): List<Fragment>

    protected abstract fun onNavigationClick(index: Int)

    protected abstract fun setShowIndex(): Int
}
