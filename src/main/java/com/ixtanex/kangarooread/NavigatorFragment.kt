/*
 * Shows one full-screen picture of the first-run guide. newInstance keeps the drawable id in the
 * fragment's arguments, so it is still there when the system re-creates the fragment.
 * onViewCreated reads the id back and sets it on the layout's image view.
 */
package com.ixtanex.kangarooread

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment

/**
 * One page of the first-run guide: a full-screen picture.
 */
class NavigatorFragment : Fragment() {

    companion object {
        private const val IMAGE_RES = "IMAGE_RES"

        /**
         * Use this factory rather than the constructor, since onViewCreated finds the image only
         * in the arguments bundle.
         */
        fun newInstance(imageRes: Int): NavigatorFragment {
            val fragment = NavigatorFragment()
            fragment.arguments = Bundle().apply { putInt(IMAGE_RES, imageRes) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigator, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument or a missing key both give 0. The check below then leaves the
        // layout's own image in place instead of setting a resource with id 0.
        val imageRes = arguments?.getInt(IMAGE_RES, 0) ?: 0
        if (imageRes != 0) {
            view.findViewById<ImageView>(R.id.iv_navigator).setImageResource(imageRes)
        }
    }
}
