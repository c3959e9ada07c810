/*
 * Shows one banner image whose URL and size come from the arguments "url", "width" and "height".
 */
package com.ixtanex.kangarooread.device.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.SimpleFragment
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import kotlinx.android.synthetic.main.fragment_banner.*

class BannerFragment : SimpleFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_banner
    override fun initView(view: View?) {
        // Posting to the main looper delays the load until after initView returns. A missing width
        // or height reads as 0.
        Handler(Looper.getMainLooper()).post {
            arguments?.apply {
                showResizeImg(getString("url", ""), ivBanner, getInt("width"), getInt("height"))

            }
        }
    }

    override fun initData() {
    }

    override fun registerEventbus(): Boolean = false


}
