/*
 * A FrameLayout that inflates item_banner_view into itself as it is built and, once setData
 * receives a BannerBean, shows that bean's poster, title and desc in the inflated image and two
 * text views.
 */
package com.ixtanex.kangarooread.tab_vip.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.home.entity.BannerBean
import kotlinx.android.synthetic.main.item_banner_view.view.*

class BannerView : FrameLayout {
    // Stays null until setData is called. While it is null, initView leaves the inflated views as
    // the layout defines them.
    private var bean: BannerBean? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // With attachToRoot set to true, the inflated children are added directly to this view, so
        // the synthetic view references in initView resolve against it.
        LayoutInflater.from(context).inflate(R.layout.item_banner_view, this, true)
        init()
    }

    fun setData(bean: BannerBean) {
        this.bean = bean
        initView()
    }

    private fun init() {
    }

    private fun initView() {
        if (bean != null) {
            sd_img.setImageURI(bean!!.poster)
            tv_banner_title.text = bean!!.title
            tv_banner_subtitle.text = bean!!.desc
        }
    }

}
