/*
 * Hosts a two-page ViewPager of GetListFragment and MyGetListFragment linked to a TabLayout, with
 * a back button in a custom action bar. The activity registers itself as the tab listener and
 * restyles tab titles when the selection changes: the selected title becomes bold at 16dp, the
 * others return to normal weight at 14dp. Order in onCreate matters, since titles and styling are
 * applied only after the pager is linked.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.get_campain.fragment.GetListFragment
import com.ixtanex.kangarooread.get_campain.fragment.MyGetListFragment
import com.ixtanex.kangarooread.utils.AppUtil

class GetHomeActivity : SimpleActivity(), TabLayout.OnTabSelectedListener {

  /**
   * List order fixes tab positions: index 0 backs tab 0 and index 1 backs tab 1.
   */
  private val mFragments: MutableList<Fragment> = ArrayList()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    findViewById<AppCompatImageView>(R.id.iv_actionbar_back).setOnClickListener {
      finish()
    }

    // Shifts the action bar down by the status bar height so the status bar does not cover its
    // content.
    AppUtil.setViewMarginTop(findViewById<RelativeLayout>(R.id.rl_action_bar), BarUtils.getStatusBarHeight())

    mFragments.add(GetListFragment())
    mFragments.add(MyGetListFragment())
    findViewById<ViewPager>(R.id.viewpager).adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
    findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))

    // Titles are set after setupWithViewPager, which rebuilds the tabs from the adapter and would
    // replace any earlier text.
    findViewById<TabLayout>(R.id.tablayout).getTabAt(0)?.text = "全部Get营"
    findViewById<TabLayout>(R.id.tablayout).getTabAt(1)?.text = "已购买"

    findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(this)
    // The listener was added after tab 0 was already selected, so its bold style is applied here
    // by hand.
    onTabSelected(findViewById<TabLayout>(R.id.tablayout).getTabAt(0))
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_get_home
  }

  override fun onTabReselected(tab: TabLayout.Tab?) {

  }

  override fun onTabUnselected(tab: TabLayout.Tab?) {
    //Tab未被选择
    tab?.text.toString().trim().let {
      // A fresh SpannableString built from the plain trimmed text drops the spans left by the
      // earlier selection.
      val tabUnSelectedText = SpannableString(it)
      tabUnSelectedText.setSpan(StyleSpan(Typeface.NORMAL), 0, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      tabUnSelectedText.setSpan(AbsoluteSizeSpan(14, true), 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      tab?.text = tabUnSelectedText
    }
  }

  override fun onTabSelected(tab: TabLayout.Tab?) {
    //Tab被选择
    tab?.text.toString().trim().let {
      val tabSelectedText = SpannableString(it)
      tabSelectedText.setSpan(StyleSpan(Typeface.BOLD), 0, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      tabSelectedText.setSpan(AbsoluteSizeSpan(16, true), 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      tab?.text = tabSelectedText
    }
  }

  override fun registerEventbus(): Boolean {
    return false
  }

  override fun isImmerse(): Boolean {
    return true
  }
}
