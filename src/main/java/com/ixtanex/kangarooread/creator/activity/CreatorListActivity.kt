/*
 * Hosts two HomeCreatorFragment tabs, articles (TYPE 1) and videos (TYPE 2), with the audio player
 * bar placed in rl_root. SimplePlayerTabActivity takes the fragments from setFragments, puts them
 * in fl_container and shows index 0 first. The two tab labels switch tabs through
 * showCurrentFragment, and onNavigationClick recolours the labels for the index it is given.
 */
package com.ixtanex.kangarooread.creator.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimplePlayerTabActivity
import com.ixtanex.kangarooread.home.fragment.HomeCreatorFragment

/**
 * Creator list: articles and videos, each a HomeCreatorFragment (TYPE 1 / 2) with its tag bar;
 * the audio player bar floats over it (HomeCreatorFragment needs a player activity).
 */
class CreatorListActivity : SimplePlayerTabActivity() {

    override fun getLayoutId(): Int = R.layout.activity_creator_list

    override fun isImmerse(): Boolean = true

    override fun setPlayerParentView(): ViewGroup = findViewById(R.id.rl_root)

    override fun setContainerId(): Int = R.id.fl_container

    override fun setShowIndex(): Int = 0

    /**
     * The list order sets the tab indexes used in onClick and onNavigationClick: 0 is articles
     * (TYPE 1) and 1 is videos (TYPE 2).
     */
    override fun setFragments(): List<Fragment> = listOf(creatorFragment(1), creatorFragment(2))

    private fun creatorFragment(type: Int) = HomeCreatorFragment().apply {
        arguments = Bundle().apply { putInt("TYPE", type) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.iv_actionbar_back).setOnClickListener(this)
        findViewById<View>(R.id.tv_creator_article).setOnClickListener(this)
        findViewById<View>(R.id.tv_creator_video).setOnClickListener(this)
    }

    override fun onNavigationClick(index: Int) {
        // The selected label is dark (#333333) and the other grey (#999999); the ?. skips a label
        // the layout does not have.
        findViewById<TextView>(R.id.tv_creator_article)?.setTextColor(Color.parseColor(if (index == 0) "#333333" else "#999999"))
        findViewById<TextView>(R.id.tv_creator_video)?.setTextColor(Color.parseColor(if (index == 1) "#333333" else "#999999"))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_actionbar_back -> finish()
            // Tapping the label of the tab already shown does nothing.
            R.id.tv_creator_article -> if (curIndex != 0) showCurrentFragment(0)
            R.id.tv_creator_video -> if (curIndex != 1) showCurrentFragment(1)
        }
    }
}
