/*
 * Cycles a list of circle entries through a two-page MyViewFlipper, filling a page with a head
 * photo, user name and title. The constructor inflates both pages and sets a 2500 ms interval.
 * startFlipper then loads the list, fills page 0 and registers a listener that refills the child
 * at the position the listener passes. index walks the list and wraps to 0 after the last entry,
 * so entries appear in list order.
 */
package com.ixtanex.kangarooread.utils

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.get
import com.bumptech.glide.Glide
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.member.entity.UserCircleBean

class HomeViewFlipperHelper {
    private val viewFlipper: MyViewFlipper
    private val activity: Activity

    constructor(activity: Activity, viewFlipper: MyViewFlipper) {
        this.activity = activity
        this.viewFlipper = viewFlipper
        initViewFlipper()
    }

    /**
     * Position in list of the next entry to show.
     */
    private var index = 0
    private var list: List<UserCircleBean> = mutableListOf()

    private fun initViewFlipper() {
        var view = activity.layoutInflater.inflate(R.layout.item_home_add_circle, null)
        viewFlipper.addView(view)

        view = activity.layoutInflater.inflate(R.layout.item_home_add_circle, null)
        viewFlipper.addView(view)

        viewFlipper.setFlipInterval(2500)

    }

    fun startFlipper(list: List<UserCircleBean>) {
        index = 0
        this.list = list
        setView(0)
        viewFlipper.startFlipping()
        viewFlipper.setOnViewCountListener { count ->
            setView(count)
        }

    }


    fun startFlipping() {
        // Stays stopped until a non-empty list has been loaded.
        if (list.isNullOrEmpty()) {
            return
        }
        viewFlipper.startFlipping()
    }

    fun stopFlipping() {
        viewFlipper.stopFlipping()
    }

    private fun setView(i: Int) {
        //列表为空时不处理
        if (list.isNullOrEmpty()) {
            return
        }
        //新一轮列表 第一个当前显示的就是第一个数据 因此重置索引
        if (list.size <= index) {
            index = 0
        }
        val circleBean = list[index]
        index += 1
        //根据当前的位置获取对应的view，然后设置对应的item数据
        val albumLogoUrl = if (circleBean.headPhoto.isNullOrEmpty()) R.mipmap.no_data else circleBean.headPhoto
        Glide.with(activity).load(albumLogoUrl).into(viewFlipper[i].findViewById<ImageView>(R.id.iv_circle_head))
        viewFlipper[i].findViewById<TextView>(R.id.tv_nick_name).text = circleBean.userName
        viewFlipper[i].findViewById<TextView>(R.id.tv_circle_name).text = circleBean.title
    }
}
