package com.ixtanex.kangarooread.device.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ixtanex.kangarooread.device.fragment.BannerFragment

/**
 * The large page pictures above the page strip, one BannerFragment per page, sized to the pager
 * measured by the activity.
 */
internal class BannerAdapter(private val activity: RecordBookActivity) : FragmentStateAdapter(activity) {
    /**
     * The page count follows the strip's data, so both adapters must be notified when the pages
     * change.
     */
    override fun getItemCount(): Int = activity.bookPageAdapter.data.size

    override fun createFragment(position: Int): Fragment {
        // Read before apply: inside it, activity would be the fragment's own.
        val url = activity.bookPageAdapter.data[position].image ?: ""
        // The sizes are taken when the fragment is created. A page built before the activity
        // measures the pager gets the values held then.
        val width = activity.bannerWidth
        val height = activity.bannerHeight
        return BannerFragment().apply {
            arguments = Bundle().apply {
                putString("url", url)
                putInt("width", width)
                putInt("height", height)
            }
        }
    }
}
