/*
 * Shows the reading home tab. Once the user is logged in, setView fires five separate requests
 * whose callbacks fill the stats header, a four-column book grid and the streak mission row, and
 * store the QR code URL and baby name. The callbacks can arrive in any order, so qrCode, babyName
 * and readHomeInfoBean stay null or empty until their own request succeeds, and the share buttons
 * check them before acting. Both share actions download images in a background coroutine, build a
 * share view, then switch back to the main thread to close the progress dialog and show the popup.
 * Taps made while logged out open the login screen instead.
 */
package com.ixtanex.kangarooread.read_book.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.ArrayMap
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.components.share.ClockInShareView
import com.ixtanex.kangarooread.components.share.entity.BookWallShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ClockInMissionBean
import com.ixtanex.kangarooread.read_book.entity.MissionUnitBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.read_book.entity.ReadHomeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup

import kotlinx.android.synthetic.main.fragment_read_book.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ReadBookFragment : BaseFragment() {

    /**
     * Total book count from the server's dataCount on the last grid load, or 0 when the list came
     * back empty. It is also printed on the book wall share image.
     */
    var bookCount = 0
    /**
     * CDN URL returned by getQrCode. It is only ever assigned non-null values, so once onClick
     * sees it set, it stays set.
     */
    private var qrCode : String? = null
    /**
     * Latest home stats, kept so the clock-in share image can read totalDays and hour.
     */
    var readHomeInfoBean : ReadHomeInfoBean? = null
    /**
     * Paging for the home grid: page 1 with 8 books fills two rows of the four-column grid, and
     * its last cell becomes the view-all entry.
     */
    private var pageNum = 1
    private var size = 8

    /**
     * Filled by getBabyInfo. While it is empty, tapping the clock-in share does nothing.
     */
    var babyName = ""

    override fun getActionBarTitle(): String = "好奇说绘本"

    override fun showBackBtn(): Boolean = false

    override fun showActionBar(): Boolean = true

    override fun getLayoutId(): Int = R.layout.fragment_read_book

    override fun initView(view: View) {

    }

    /**
     * Only these four views get listeners here. iv_share_clock_in gets its listener in
     * initClockInMission, so it does nothing until the mission has loaded.
     */
    override fun initData() {
        tv_send_post_btn.setOnClickListener(this)
        tv_read_statistics.setOnClickListener(this)
        tv_start_btn.setOnClickListener(this)
        tv_share_book_wall.setOnClickListener(this)
    }

    override fun registerEventbus(): Boolean = false

    /**
     * Public entry point that refreshes the whole tab. It issues the requests without waiting on
     * one another, so each section updates when its own response arrives.
     */
    fun setView() {

        // Kotlin's && binds tighter than ||, so the mission block shows for logged-in users with
        // role 1 and at least one service card, or with any role above 1.
        ll_clockin_task.visibility = if (BaseApplication.getInstance().isLogin() && (BaseApplication.getInstance().user.role == 1 && BaseApplication.getInstance().user.serviceCardCount > 0 || BaseApplication.getInstance().user.role > 1)) View.VISIBLE else View.GONE

        if (BaseApplication.getInstance().isLogin()) {
            clockInReadHome()
            getReadBooks(pageNum, size)
            getQrCode()
            continueClockInMission()
            getBabyInfo()
        } else {
            // Logged out, only the grid is hidden; the other sections are not reset here.
            book_list.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the grid adapter on every call but adds the spacing decoration only once, so
     * repeated loads do not stack extra gaps.
     */
    private fun initBooks(books : List<ReadBookBean>, dataCount: String) {
        book_list.visibility = View.VISIBLE
        rv_books.layoutManager = GridLayoutManager(context, 4)
        if (rv_books.itemDecorationCount == 0) {
            rv_books.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 4, false))
        }
        rv_books.adapter = object : CommonAdapter<ReadBookBean>(R.layout.item_read_book, books) {
            override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                if (item != null) {
                    val uri = Uri.parse(item.coverPicture)
                    showResizeImg(uri, helper.getView<SimpleDraweeView>(R.id.book_image),
                            ConvertUtils.dp2px(72f), ConvertUtils.dp2px(90f))

                    // setGone in this adapter library takes a visible flag. The mask and the total
                    // label show only on the final cell, and the audio icon shows only for books
                    // with audio. With the single placeholder item, position 0 is also the last
                    // position, so the grid shows just the view-all cell.
                    helper.setGone(R.id.mask, helper.adapterPosition == books.size - 1)
                            .setGone(R.id.tv_all, helper.adapterPosition == books.size - 1)
                            .setText(R.id.tv_all,"共" + dataCount + "本书\n查看全部")
                            .setGone(R.id.icon, item.audioCount > 0)
                }
            }
        }
        (rv_books.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
            // The last cell is the "view all" entry
            if (position == books.size - 1) {
                IntentHelper.showBookHouseActivity(context)
            } else {
                // adapter.data is the same books list. Here position is below books.size - 1, so
                // the placeholder item never reaches this branch.
                IntentHelper.showBookDetailActivity(context, (adapter.data[position] as ReadBookBean).id)
            }
        }
    }

    private fun initInfo(pData: ReadHomeInfoBean) {
        tv_days.text = pData.continueDays.toString()
        // A zero minute count shows the start prompt; otherwise the label shows today's minutes.
        tv_start_btn.text = if (pData.dailyVo.totalClockInMinute == 0) "点击开始今日陪伴" else "今日已陪伴${pData.dailyVo.totalClockInMinute}分钟"
        tv_book_count.text = pData.totalBooks.toString()
        tv_read_count.text = pData.totalDays.toString()
        tv_read_time_hour.text = pData.hour.toString()
        tv_read_time_min.text = pData.minute.toString()
    }

    /**
     * The span count equals the number of mission items, so they fit in one row. The layout
     * manager, decoration and adapter are created only on the first call, so later calls keep the
     * first span count and only swap the adapter's data.
     */
    private fun initClockInMission(pData: ClockInMissionBean) {
        tv_task_title.text = pData.title
        tv_task_des.text = pData.description
        if (rv_clockin.layoutManager == null) {
            rv_clockin.layoutManager = GridLayoutManager(context, pData.continueClockInItemList.size)
        }
        if (rv_clockin.itemDecorationCount == 0) {
            rv_clockin.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(5f), pData.continueClockInItemList.size, false))
        }
        if (rv_clockin.adapter == null) {
            rv_clockin.adapter = object : CommonAdapter<MissionUnitBean>(R.layout.item_clockin_task, pData.continueClockInItemList) {
                @SuppressLint("SetTextI18n")
                override fun convert(helper: BaseViewHolder, item: MissionUnitBean?) {
                    if (item != null) {
                        // mutate gives this view its own drawable state, so recoloring one cell
                        // does not change the shared background of the others.
                        val drawable = helper.getView<View>(R.id.rl_bg).background.mutate() as GradientDrawable
                        // Status 4 gets the darker fill, the active coin icon and dark coin text.
                        // The date text also turns dark for today's item.
                        drawable.setColor(Color.parseColor(if (item.itemStatus == 4) "#FFD556" else "#FFF3C9"))
                        helper.setText(R.id.tv_coin, "+" + item.pointsAward)
                                .setText(R.id.tv_date, item.dateStr)
                                .setTextColor(R.id.tv_date, if (item.itemStatus == 4 || item.isToday) Color.parseColor("#75310E") else Color.parseColor("#E4C457"))
                                .setTextColor(R.id.tv_coin, if (item.itemStatus == 4) Color.parseColor("#75310E") else Color.parseColor("#E4C457"))
                                .setGone(R.id.iv_active_coin, item.itemStatus == 4)
                                .setGone(R.id.iv_coin, item.itemStatus != 4)
                    }
                }
            }
        } else {
            (rv_clockin.adapter as CommonAdapter<MissionUnitBean>).setNewData(pData.continueClockInItemList)
        }
        iv_share_clock_in.setOnClickListener(this)
    }

    /**
     * These parameters shadow the fields of the same names; setView passes the fields in.
     */
    private fun getReadBooks(pageNum: Int, size: Int) {
        if (activity == null) {
            return
        }

        val params: MutableMap<String, Any> = ArrayMap()
        params["pageNum"] = pageNum
        params["size"] = size

        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.READ_BOOK_LIST,
                object : RequestHelper.OnDataBack<List<ReadBookBean>> {
                    override fun onData(pData: List<ReadBookBean>?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null && pData.size > 0) {
                            // dataCount arrives as a string total: for example, "23" gives 23, and
                            // the last cell shows 23 as the total.
                            bookCount = if (dataCount.isNullOrEmpty()) 0 else dataCount.toInt()
                            initBooks(pData, bookCount.toString())
                        } else {
                            bookCount = 0
                            // An empty or null list still shows the grid, with one blank item that
                            // becomes the view-all cell showing a total of 0.
                            initBooks(mutableListOf(ReadBookBean()), bookCount.toString())
                        }
                    }

                    // A failure only toasts the server message, and the grid keeps its previous
                    // content.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    private fun clockInReadHome() {
        if (activity == null) {
            return
        }

        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.CLOCK_IN_READ_HOME_PAGE,
                object : RequestHelper.OnDataBack<ReadHomeInfoBean> {
                    override fun onData(pData: ReadHomeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            // Cached before initInfo so the clock-in share can read it later.
                            readHomeInfoBean = pData
                            initInfo(pData)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    private fun continueClockInMission() {
        if (activity == null) {
            return
        }

        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.CONTINUE_CLOCKIN_MISSION,
                object : RequestHelper.OnDataBack<ClockInMissionBean> {
                    override fun onData(pData: ClockInMissionBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            // A null body leaves the mission row as it was.
                            initClockInMission(pData)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    /**
     * super.onClick runs first for every tap. After that, a logged-out user is sent to login
     * whatever was tapped.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        view?.let {
            if (!BaseApplication.getInstance().isLogin()) {
                IntentHelper.showLoginActivity(context)
            } else {
                when (it.id) {
                    R.id.tv_start_btn -> {
                        IntentHelper.showClockInActivity(context)
                    }

                    R.id.tv_read_statistics -> {
                        IntentHelper.showReadStatisticsActivity(context)
                    }

                    R.id.iv_share_clock_in -> {
                        // babyName, qrCode and readHomeInfoBean each come from a separate request.
                        // If any of them has not arrived yet, the tap does nothing and no dialog
                        // is shown.
                        if (activity != null && babyName.isNotEmpty() && qrCode != null && readHomeInfoBean != null) {
                            showProgressDialog()
                            // Order matters: index 0 is the QR code and index 1 is the avatar,
                            // matching the reads below.
                            val images = mutableListOf(ImageBean(qrCode!!),
                                    ImageBean(BaseApplication.getInstance().user.accountVo.avatar))
                            // GlobalScope.launch without a dispatcher runs on Dispatchers.Default,
                            // so the download and the view building stay off the main thread. The
                            // bitmaps are read from the same ImageBean objects after
                            // downloadMultiImages returns.
                            GlobalScope.launch {
                                downloadMultiImages(images)
                                val builder = ClockInShareView.Builder()
                                builder.userName = BaseApplication.getInstance().user.accountVo.nickname
                                builder.qrCodeBitmap = images[0].bitmap
                                builder.userAvatarBitmap = images[1].bitmap
                                builder.babyName_ = babyName
                                builder.days = readHomeInfoBean!!.totalDays.toString()
                                builder.hours = readHomeInfoBean!!.hour.toString()
                                val shareView = builder.build()
                                // Dialog and popup work must run on the main thread, hence the
                                // second launch.
                                GlobalScope.launch(Dispatchers.Main) {
                                    dismissProgressDialog()
                                    // The fragment may have been detached during the download, so
                                    // the popup is shown only if an activity is still attached.
                                    // The dialog is dismissed either way.
                                    activity?.let { host -> ShareImageShowPopup(host, shareView).showPopupWindow() }
                                }
                            }
                        }
                    }
                    R.id.tv_share_book_wall -> {
                        // Only the QR code is required here. The dialog stays up until the
                        // no-argument getReadBooks callback dismisses it.
                        if (qrCode != null) {
                            showProgressDialog()
                            getReadBooks()
                        }
                    }
                }
            }
        }
    }

    private fun getBabyInfo() {
        if (activity == null) {
            return
        }

        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.GET_BABY_INFO,
                object : RequestHelper.OnDataBack<BabyInfoBean> {
                    override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            // A null body leaves the name at its previous value, which is empty at
                            // first.
                            babyName = pData.name
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    private fun getQrCode() {
        if (activity == null) {
            return
        }

        val params: MutableMap<String, Any?> = ArrayMap()
        // The scene joins a fixed prefix with the user id. Only the response's cdnUrl is kept.
        params["path"] = "pages/home/index"
        params["scene"] = "a;" + BaseApplication.getInstance().user.id
        params["type"] = 7

        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.GET_QR_CODE,
                object : RequestHelper.OnDataBack<QrCodeBean> {
                    override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            qrCode = pData.cdnUrl
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    /**
     * Separate from the grid load: it always asks for page 1 with 9 books and is used only for the
     * book wall share image.
     */
    private fun getReadBooks() {
        if (activity == null) {
            return
        }

        val params: MutableMap<String, Any> = ArrayMap()
        params["pageNum"] = 1
        params["size"] = 9

        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.READ_BOOK_LIST,
                object : RequestHelper.OnDataBack<List<ReadBookBean>> {
                    override fun onData(pData: List<ReadBookBean>?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null && pData.size > 0) {
                            // onClick checked qrCode before calling this, and the field is never
                            // reset to null, so !! holds here.
                            val images = mutableListOf(ImageBean(qrCode!!),
                                    ImageBean(BaseApplication.getInstance().user.accountVo.avatar))

                            // Covers are appended after the QR code and the avatar, so the list is
                            // 2 + pData.size long.
                            pData.forEach { bean ->
                                images.add(ImageBean(bean.coverPicture))
                            }

                            GlobalScope.launch {
                                downloadMultiImages(images)
                                val builder = BookWallShareView.Builder()
                                builder.userName = BaseApplication.getInstance().user.accountVo.nickname
                                builder.qrCodeBitmap = images[0].bitmap
                                builder.userAvatarBitmap = images[1].bitmap
                                // takeLast(pData.size) keeps only the covers. For example, with 9
                                // books the list has 11 images, and this keeps indexes 2 to 10.
                                val bookList = images.takeLast(pData.size)
                                builder.bookBitmaps = bookList.toMutableList()
                                // Uses the total from the last grid load, not this response's
                                // dataCount.
                                builder.count = bookCount.toString()
                                val shareView = builder.build()
                                GlobalScope.launch(Dispatchers.Main) {
                                    dismissProgressDialog()
                                    activity?.let { host -> ShareImageShowPopup(host, shareView).showPopupWindow() }
                                }
                            }
                        } else {
                            // Each path through this callback closes the progress dialog that
                            // onClick opened.
                            dismissProgressDialog()
                            AppUtil.showShort("请先加入好奇说绘本阅读计划")
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }
}
