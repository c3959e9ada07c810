/*
 * Shows one month of reading check-ins as a seven-column grid, along with reading totals, and
 * builds a shareable summary image. The displayed month lives only in tv_current_date's text:
 * getDates writes it, and getYear, getMonth, isCurrentYear and isCurrentMonth parse it back. Each
 * onResume rebuilds the grid for that month, which also requests the month's daily records, and
 * refreshes the totals. It fetches the baby name and QR code only while they are still unknown.
 * The share button needs the totals, name and QR code; it downloads both images on an IO coroutine
 * and shows the popup back on the main thread.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.components.share.ClockInShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.dialog.DateStatisticsPopup
import com.ixtanex.kangarooread.read_book.entity.DailyRecordBean
import com.ixtanex.kangarooread.read_book.entity.DateBean
import com.ixtanex.kangarooread.read_book.entity.ReadHomeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_read_statistics_v2.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import razerdp.basepopup.BasePopupWindow

/**
 * 打卡日历
 */
class ReadStatisticsV2Activity : SimpleActivity() {
    /**
     * Filled by clockInReadHome; sharing is blocked while it is null, and its totalDays and hour
     * appear on the share image.
     */
    var readHomeInfoBean: ReadHomeInfoBean? = null
    /**
     * Stays empty until getBabyInfo succeeds; while empty, sharing shows a prompt and every
     * onResume asks again.
     */
    var babyName: String = ""
    /**
     * CDN URL of the QR image; null means it is not fetched yet, so onResume requests it again.
     */
    private var qrCode: String? = null
    /**
     * Starts with an empty list; getDates replaces the data through setNewData.
     */
    private val adapter by lazy {
        CalendarAdapter(this, ArrayList<DateBean>())
    }

    override fun getLayoutId(): Int = R.layout.activity_read_statistics_v2

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is immersive, so the action bar is pushed below the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(actionbar)
        // The calendar starts 68dp plus the status bar height from the top, placing it under the
        // action bar.
        AppUtil.setViewMarginTop(rl_calendar, ConvertUtils.dp2px(68f) + BarUtils.getStatusBarHeight())

        setView()
    }

    override fun onResume() {
        super.onResume()
        setDates()
        clockInReadHome()
        // These two requests repeat only until they succeed, unlike the calendar and totals, which
        // reload on every resume.
        if (babyName.isEmpty()) getBabyInfo()
        if (qrCode == null) getQrCode()
    }

    private fun setView() {
        // Seven columns, one per weekday, matching initDate's padding to whole weeks.
        rv_date.layoutManager = GridLayoutManager(applicationContext, 7)
        rv_date.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, i ->
            val bean = adapter.data[i] as DateBean
            // Only days with a matched record (id not 0) open the detail popup.
            if (bean.dailyRecordBean.id != 0) {
                val datePopup = DateStatisticsPopup(applicationContext, bean)
                datePopup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {

                    }
                })
                datePopup.showPopupWindow(view)
            }
        }
        tv_current_date.setOnClickListener {
            // The picker works with zero-based months, hence the -1 going in and the +1 coming
            // out.
            DateUtils.showDatePickerDialog(this, this.getYear(), this.getMonth() - 1) { _, year, monthOfYear, _ ->
                getDates(year, monthOfYear + 1) //选择年月日时
            }
        }
        iv_left.setOnClickListener {
            // 1 means previous month; any other value means next.
            this.getLastOrNextMonth(1)
        }
        iv_right.setOnClickListener {
            this.getLastOrNextMonth(2)
        }

        btn.setOnClickListener {
            if (babyName.isEmpty()) AppUtil.showShort("请先维护宝宝信息")
            else if (qrCode != null && readHomeInfoBean != null) {
                showProgressDialog()
                // Order matters: the builder reads index 0 as the QR code and index 1 as the
                // avatar.
                val beans = mutableListOf(ImageBean(qrCode!!), ImageBean(BaseApplication.getInstance().getUser_2().accountVo.avatar)).apply list@{
                    CoroutineScope(Dispatchers.IO).launch {
                        downloadMultiImages(this@list)
                        val buildShareView = ClockInShareView.Builder().apply {
                            userName = BaseApplication.getInstance().getUser_2().accountVo.nickname
                            qrCodeBitmap = this@list[0].bitmap
                            userAvatarBitmap = this@list[1].bitmap
                            babyName_ = babyName
                            days = readHomeInfoBean!!.totalDays.toString()
                            hours = readHomeInfoBean!!.hour.toString()
                        }.build()

                        withContext(Dispatchers.Main) {
                            // The activity may have closed during the download, so the popup is
                            // skipped then.
                            if (isFinishing || isDestroyed) return@withContext
                            dismissProgressDialog()
                            val imageShowPopup = ShareImageShowPopup(this@ReadStatisticsV2Activity, buildShareView)
                            imageShowPopup.showPopupWindow()
                        }
                    }
                }
            }
        }

        scroll_actionbar.addScrollListener { alpha1 ->
            if (alpha1 <= .2f) {
                actionbar.setTitleTextColor(Color.WHITE)
                actionbar.setBackIcon(R.mipmap.ic_back_btn_white_v2)
            } else {
                actionbar.setTitleTextColor(Color.BLACK)
                actionbar.setBackIcon(R.mipmap.ic_back_btn)
            }
        }
    }

    /**
     * Calendar.add handles year rollover: January with type 1 gives December of the previous year,
     * and December with type 2 gives January of the next. Calendar.MONTH is zero-based, hence the
     * +1.
     */
    private fun getLastOrNextMonth(type: Int) {
        val year = this.getYear()
        val month = this.getMonth()
        val curmonth = if (month < 10) "0$month" else "$month"
        val curDate = DateUtils.string2Date("$year-$curmonth", "yyyy-MM")
        val cal = Calendar.getInstance()
        cal.time = curDate!!
        cal.add(Calendar.MONTH, if (type == 1) -1 else 1)
        getDates(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1)
    }

    /**
     * Compares the displayed month with the clock only; isCurrentYear must also hold for "this
     * month".
     */
    fun isCurrentMonth(): Boolean {
        return getMonth() == DateUtils.getDate2String(System.currentTimeMillis(), "MM").toInt()
    }

    fun isCurrentYear(): Boolean {
        return getYear() == DateUtils.getDate2String(System.currentTimeMillis(), "yyyy").toInt()
    }

    /**
     * Before the first getDates the label is empty, so the current year is used.
     */
    private fun getYear(): Int {
        if (tv_current_date.text == "") {
            val calendar = Calendar.getInstance()
            calendar.clear()
            return Calendar.getInstance()[Calendar.YEAR]
        }
        return tv_current_date.text.split("年")[0].toInt()
    }

    private fun getMonth(): Int {
        if (tv_current_date.text == "") {
            val calendar = Calendar.getInstance()
            calendar.clear()
            return Calendar.getInstance()[Calendar.MONTH] + 1
        }
        // Takes the text after 年 and drops its last character, 月; for example "<year>年12月" gives
        // 12.
        return tv_current_date.text.split("年")[1].substring(0, tv_current_date.text.split("年")[1].length - 1).toInt()
    }

    private fun setDates() {
        getDates(getYear(), getMonth())
    }

    /**
     * The label is written first because isCurrentYear and isCurrentMonth read it back. Hiding
     * iv_right there removes the next-month arrow while the current month is shown.
     */
    private fun getDates(year: Int, month: Int) {
        tv_current_date.text = "$year" + "年" + "$month" + "月"
        iv_right.visibility = if (isCurrentYear() && isCurrentMonth()) View.GONE else View.VISIBLE
        adapter.setNewData(initDate(year, month))
        // The month is zero-padded, giving a yyyy-MM key.
        dailyRecords("$year-${if (month < 10) "0$month" else month}")
    }

    /**
     * Builds whole weeks: week leading cells from the previous month, then every day of this
     * month, then trailing cells up to a multiple of seven. For example, with 31 days, week 3 and
     * a previous month ending on the 30th, the cells are 28, 29 and 30, then 1 to 31, then one
     * trailing 1, for 35 cells or five rows.
     */
    private fun initDate(mYear: Int, mMonth: Int): List<DateBean> {
        val dateBeans = mutableListOf<DateBean>()

        //这个月有多少天
        val monthDay = DateUtils.getDaysOfMonth(mYear, mMonth)
        //每个月第一天是星期几
        val week = DateUtils.getWeekdayOfMonth(mYear, mMonth)

        //补充前一个月的时间
        if (week > 0) {
            val softDatesPre = DateUtils.getLastDayOfMonth(mYear, mMonth)
            // Takes the last week values up to the previous month's last day, in ascending order.
            for (i in softDatesPre - week + 1..softDatesPre) {
                dateBeans.add(DateBean(i.toString(), false))
            }
        }

        //添加本月的时间
        for (i in 1..monthDay) {
            dateBeans.add(DateBean(i.toString(), true))
        }

        //补充下一个月的时间
        val afterMonth = (week + monthDay) % 7
        // A remainder of 0 means the last row is already full, so no trailing cells are added.
        if (afterMonth != 0) {
            for (i in 1..7 - afterMonth) {
                dateBeans.add(DateBean(i.toString(), false))
            }
        }

        return dateBeans
    }

    /**
     * Copies the home totals into the counter text views.
     */
    private fun initInfo(pData: ReadHomeInfoBean) {
        tv_days.text = pData.continueDays.toString()
        tv_read_count.text = pData.totalDays.toString()
        tv_read_time_hour.text = pData.hour.toString()
        tv_borrowed_count.text = pData.borrowBookNum.toString()
        tv_bought_count.text = pData.boughtBookNum.toString()
        tv_post_count.text = pData.postNum.toString()
        tv_course_count.text = pData.listenClassNum.toString()
    }

    /**
     * Loads the records for a yyyy-MM month and attaches them to the grid cells already created by
     * getDates.
     */
    private fun dailyRecords(date: String) {
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(date), Urls.DAILY_RECORDS, object : RequestHelper.OnDataBack<List<DailyRecordBean>> {
            override fun onData(pData: List<DailyRecordBean>?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // Flags compare list neighbours: for days 4, 5 and 7, day 4 gets
                    // continueRight, day 5 gets continueLeft only, and day 7 gets neither. The
                    // flags describe consecutive days only when records arrive in ascending day
                    // order.
                    pData.forEachIndexed { index, _ ->
                        if (index > 0) pData[index].continueLeft = pData[index].dayInt == pData[index - 1].dayInt + 1
                        if (index < pData.size - 1) pData[index].continueRight = pData[index + 1].dayInt == pData[index].dayInt + 1
                    }
                    for (dateBean in adapter.data) {
                        // Leading and trailing cells reuse day numbers from nearby months, so only
                        // current-month cells are matched. The first record with the same day
                        // wins.
                        if (dateBean.isCurMonth) for (bean in pData) {
                            if (bean.dayInt == dateBean.day.toInt()) {
                                dateBean.dailyRecordBean = bean
                                break
                            }
                        }
                    }

                    // The beans were changed in place, so the whole list is redrawn.
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // A null failure status shows nothing.
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Null data keeps the previous totals and leaves readHomeInfoBean unchanged.
     */
    private fun clockInReadHome() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.CLOCK_IN_READ_HOME_PAGE, object : RequestHelper.OnDataBack<ReadHomeInfoBean> {
            override fun onData(pData: ReadHomeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    readHomeInfoBean = pData
                    initInfo(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Only a non-null response updates babyName; failures leave it empty so the next resume
     * retries.
     */
    private fun getBabyInfo() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_BABY_INFO, object : RequestHelper.OnDataBack<BabyInfoBean> {
            override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    babyName = pData.name
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Requests a QR code with a fixed page path, a scene made of "a;" and the current user's id,
     * and type 7. Only the returned cdnUrl is kept.
     */
    private fun getQrCode() {
        val map = ArrayMap<String, Any>()
        val path = "pages/home/index"
        val scene = "a;${BaseApplication.getInstance().getUser_2().id}"
        map["path"] = path
        map["scene"] = scene
        map["type"] = 7

        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
            override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    qrCode = pData.cdnUrl
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }
}
