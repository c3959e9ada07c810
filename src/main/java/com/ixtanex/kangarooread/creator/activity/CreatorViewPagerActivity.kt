package com.ixtanex.kangarooread.creator.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.creator.fragment.CreatorDetailFragment

/**
 * Creator posts, one CreatorDetailFragment per page. The first page is the post of extra "id"
 * (reply "id_" on top); each page adds the post it recommends next (addPager), and "next" or a
 * swipe moves on (showNext).
 */
class CreatorViewPagerActivity : SimpleActivity() {

    private val postIds = mutableListOf<Int>()
    private val viewPager by lazy { findViewById<ViewPager2>(R.id.vp_creator) }

    private val adapter by lazy {
        object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = postIds.size

            /**
             * Post ids serve as stable item ids, so one post must never appear twice. addPager
             * keeps that rule.
             */
            override fun getItemId(position: Int): Long = postIds[position].toLong()

            /**
             * Must agree with getItemId so the adapter can match restored fragments to their
             * pages.
             */
            override fun containsItem(itemId: Long): Boolean = postIds.contains(itemId.toInt())

            override fun createFragment(position: Int): Fragment = CreatorDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt("id", postIds[position])
                    // only the page opened from outside lifts a reply to the top
                    putInt("id_", if (position == 0) intent.getIntExtra("id_", 0) else 0)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_creator_view_pager

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives post 0 as the only page.
        postIds.add(intent.getIntExtra("id", 0))
        // The neighbouring page is kept built, so the next post loads before the swipe.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = adapter
    }

    /**
     * Adds a page for the post after the last one; a post already in the pager is not added again.
     */
    fun addPager(id: Int) {
        // 0 stands for no next post. A duplicate would give two pages the same stable id.
        if (id == 0 || postIds.contains(id)) return
        postIds.add(id)
        // Pages are only appended, so existing positions and fragments stay as they are.
        adapter.notifyItemInserted(postIds.size - 1)
    }

    fun showNext() {
        // On the last page nothing happens until a further post is added.
        if (viewPager.currentItem < postIds.size - 1) {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }
    }

    val pageCount: Int get() = postIds.size

    /**
     * An out-of-range current item reads as 0.
     */
    val currentPostId: Int get() = postIds.getOrElse(viewPager.currentItem) { 0 }
}
