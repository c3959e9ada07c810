/*
 * Drives a two-page ViewFlipper that shows sign-up entries four at a time and cycles through the
 * list in groups of four. startFlipper stores the list, fills page 0 with the first group and
 * registers a listener. On each page change, the listener advances to the next group and refills
 * the page whose index it receives. flipperCount is the shared cursor between the listener and
 * setView, and it wraps to 0 once it passes the end of the list. startFlipping and stopFlipping
 * pause and resume the flipping without moving the cursor.
 */
package com.ixtanex.kangarooread.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.get
import com.bumptech.glide.Glide
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.get_campain.entity.DetailBean
import com.ixtanex.kangarooread.utils.date.DateUtils

class ViewFlipperHelper(private val activity: Activity, private val viewFlipper: MyViewFlipper) {
    /**
     * Index of the group of four currently shown, so the group starts at list position
     * flipperCount * 4; the view-count listener advances it and wraps it to 0.
     */
    private var flipperCount = 0 // 轮播轮数（一轮4个项目）
    /**
     * Replaced by startFlipper; startFlipping checks it to decide whether there is anything to
     * flip.
     */
    private var list: List<DetailBean> = arrayListOf() // 轮播项目列表

    init {
        initViewFlipper()
    }

    /**
     * 初始化viewFlipper
     */
    private fun initViewFlipper() {
        // Two pages from the same layout let the flipper alternate between them, and setView
        // refills whichever page index the listener reports.
        val view = activity.layoutInflater.inflate(R.layout.item_test, null)
        viewFlipper.addView(view)
        val view1 = activity.layoutInflater.inflate(R.layout.item_test, null)
        viewFlipper.addView(view1)
        viewFlipper.flipInterval = 2500
    }

    /**
     * 开始轮播
     * @param list 用于轮播的项目列表
     */
    fun startFlipper(list: List<DetailBean>) {
        flipperCount = 0 // 初始化轮播轮数为0
        this.list = list // 保存轮播项目列表的引用
        setView(0) // 设置第一个viewFlipper的内容
        viewFlipper.startFlipping()
        // Example with 10 items: the groups cover positions 0–3, then 4–7, then 8–9 with slots 3
        // and 4 hidden; the next step gives 3 * 4 = 12 >= 10, so the cursor returns to 0. With an
        // empty list, every step resets the cursor to 0.
        viewFlipper.setOnViewCountListener { index ->
            if (++flipperCount * 4 >= list.size) {
                flipperCount = 0
            }
            setView(index)
        }
    }

    /**
     * Resumes flipping only if startFlipper has supplied a non-empty list, so a resume before any
     * data arrives does nothing.
     */
    fun startFlipping() {
        if (list.isEmpty()) {
            return
        }
        viewFlipper.startFlipping()
    }

    fun stopFlipping() {
        viewFlipper.stopFlipping()
    }

    /**
     * 设置viewFlipper内容
     * @param flipperIndex viewFlipper中子view的索引
     */
    @SuppressLint("SetTextI18n")
    private fun setView(flipperIndex: Int) {
        // Each of the four slots takes list position flipperCount * 4 + k, or null when that
        // position is past the end, so a short last group leaves trailing slots empty.
        val size = list.size
        // 获取对应的bean用于显示
        val bean1: DetailBean?
        val bean2: DetailBean?
        val bean3: DetailBean?
        val bean4: DetailBean?
        bean1 = if (size > flipperCount * 4) {
            list[flipperCount * 4]
        } else {
            null
        }
        bean2 = if (size > flipperCount * 4 + 1) {
            list[flipperCount * 4 + 1]
        } else {
            null
        }
        bean3 = if (size > flipperCount * 4 + 2) {
            list[flipperCount * 4 + 2]
        } else {
            null
        }
        bean4 = if (size > flipperCount * 4 + 3) {
            list[flipperCount * 4 + 3]
        } else {
            null
        }

        // 显示及隐藏item
        if (bean1 == null) {
            viewFlipper[flipperIndex].findViewById<View>(R.id.ll_1).visibility =
                View.GONE
        } else {
            viewFlipper[flipperIndex].findViewById<View>(R.id.ll_1).visibility =
                View.VISIBLE
            // An empty img falls back to the no_data drawable instead of loading an empty path.
            Glide.with(activity)
                .load(if (bean1.img.isEmpty()) R.mipmap.no_data else bean1.img)
                .into(viewFlipper[flipperIndex].findViewById<ImageView>(R.id.img_1))
            // Text is the relative time of payTime, a space, the name and the sign-up suffix.
            viewFlipper[flipperIndex].findViewById<TextView>(R.id.tv_1).text =
                DateUtils.fromNow(bean1.payTime)
                    .toString() + " " + bean1.name + " 报名"
        }
        if (bean2 == null) {
            viewFlipper[flipperIndex].findViewById<View>(R.id.ll_2).visibility =
                View.GONE
        } else {
            viewFlipper[flipperIndex].findViewById<View>(R.id.ll_2).visibility =
                View.VISIBLE
            Glide.with(activity)
                .load(if (bean2.img.isEmpty()) R.mipmap.no_data else bean2.img)
                .into(viewFlipper[flipperIndex].findViewById<ImageView>(R.id.img_2))
            viewFlipper[flipperIndex].findViewById<TextView>(R.id.tv_2).text =
                DateUtils.fromNow(bean2.payTime)
                    .toString() + " " + bean2.name + " 报名"
        }
        if (bean3 == null) {
            viewFlipper[flipperIndex].findViewById<View>(R.id.ll_3).visibility =
                View.GONE
        } else {
            viewFlipper[flipperIndex].findViewById<View>(R.id.ll_3).visibility =
                View.VISIBLE
            Glide.with(activity)
                .load(if (bean3.img.isEmpty()) R.mipmap.no_data else bean3.img)
                .into(viewFlipper[flipperIndex].findViewById<ImageView>(R.id.img_3))
            viewFlipper[flipperIndex].findViewById<TextView>(R.id.tv_3).text =
                DateUtils.fromNow(bean3.payTime)
                    .toString() + " " + bean3.name + " 报名"
        }
        if (bean4 == null) {
            viewFlipper[flipperIndex].findViewById<View>(R.id.ll_4).visibility =
                View.GONE
        } else {
            viewFlipper[flipperIndex].findViewById<View>(R.id.ll_4).visibility =
                View.VISIBLE
            Glide.with(activity)
                .load(if (bean4.img.isEmpty()) R.mipmap.no_data else bean4.img)
                .into(viewFlipper[flipperIndex].findViewById<ImageView>(R.id.img_4))
            viewFlipper[flipperIndex].findViewById<TextView>(R.id.tv_4).text =
                DateUtils.fromNow(bean4.payTime)
                    .toString() + " " + bean4.name + " 报名"
        }
    }

    /**
     * 获取总轮播轮数
     */
    private fun getTotalRoundCount(): Int {
        // Counts only the full groups and returns 0 unless there are more than four items; for
        // example, 10 items give 10 / 4 = 2, and 4 items give 0.
        var count = 0
        if (list.size > 4) {
            val rounds = list.size / 4
            val remainder = list.size % 4
            count += rounds
        }
        return count
    }
}
