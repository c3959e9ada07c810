/*
 * Shows the user's reading totals and a month calendar that marks the days with a reading record.
 * onCreate fetches the totals once and wires the grid. onResume rebuilds the month named in
 * tv_current_date, or the current month when that label is empty, so the "year/month" label
 * doubles as the state for which month is shown. getDates writes that label, fills the adapter
 * with fresh cells from initDate, then requests the month's daily records and attaches each one to
 * its matching cell. Tapping a cell that has a record highlights it and opens a detail popup, and
 * tapping the label opens a date picker that loads the chosen month.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.dialog.DateStatisticsPopup
import com.ixtanex.kangarooread.read_book.entity.DailyRecordBean
import com.ixtanex.kangarooread.read_book.entity.DateBean
import com.ixtanex.kangarooread.read_book.entity.ReadHomeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.date.DateUtils
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_read_statistics.*
import razerdp.basepopup.BasePopupWindow

class ReadStatisticsActivity : CommonActivity() {

    /**
     * Current-month days use full-opacity text and other days faded text. A record id of 0 is
     * treated as no record: plain background and a hidden post icon.
     */
    private val adapter by lazy {
        object : CommonAdapter<DateBean>(R.layout.item_calendar, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: DateBean?) {
                if (item != null) {
                    helper.setText(R.id.tv_day, item.day).setTextColor(R.id.tv_day, Color.parseColor(if (item.isCurMonth) "#FF491F02" else "#33491F02")).setBackgroundRes(R.id.ll_date, if (item.dailyRecordBean.id == 0) R.color.lightYellow else R.drawable.date_child_bg).setVisible(R.id.iv_has_post_icon,  item.dailyRecordBean.id != 0)
                }

            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_read_statistics
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return "阅读统计"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        clockInReadHome()

        setView()
    }

    override fun onResume() {
        super.onResume()
        setDates()
    }

    private fun setView() {
        // Seven columns, one per weekday, matching the row length that initDate pads to.
        rv_date.layoutManager = GridLayoutManager(applicationContext, 7)
        rv_date.adapter = adapter
        // Only cells with a nonzero record id react. The selected background is swapped back to
        // the normal record background when the popup is dismissed.
        adapter.setOnItemClickListener { adapter, view, position ->
            val dateBean = adapter.data[position] as DateBean
            if (dateBean.dailyRecordBean.id != 0)  {
                view.findViewById<View>(R.id.ll_date).setBackgroundResource(R.drawable.date_child_selected_bg)

                DateStatisticsPopup(applicationContext, dateBean).setOnDismissListener(object :
                    BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        view.findViewById<View>(R.id.ll_date).setBackgroundResource(R.drawable.date_child_bg)
                    }
                }).showPopupWindow(view)
            }
        }

        tv_current_date.setOnClickListener {
            // Parses the label into a year and a zero-based month for the picker, e.g. a label
            // ending in "/3" gives 2. The listener adds 1 back before calling getDates.
            val year = tv_current_date.text.split("/")[0].toInt()
            val month = tv_current_date.text.split("/")[1].toInt() - 1
            DateUtils.showDatePickerDialog(this, year, month, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                getDates(year, month+1)
            })
        }
    }

    private fun setDates() {
        var year = 0
        var month = 0
        // An empty label means the first display, so the current year and 1-based month come from
        // Calendar.
        if (tv_current_date.text == "") {
            Calendar.getInstance().clear()
            year = Calendar.getInstance().get(Calendar.YEAR)
            month = Calendar.getInstance().get(Calendar.MONTH) + 1
        } else {
            year = tv_current_date.text.split("/")[0].toInt()
            month = tv_current_date.text.split("/")[1].toInt()
        }
        getDates(year, month)
    }

    private fun getDates(year: Int, month: Int) {
        // The label is written first so that later setDates calls and the picker read back this
        // month.
        tv_current_date.text = "$year/$month"
        // Cells are replaced before the records arrive, so they show their initial record state
        // until dailyRecords fills them in.
        adapter.setNewData(initDate(year, month))
        // Pads the month for the request, e.g. month 3 becomes "year-03".
        var realMonth = if (month < 10) "0$month" else month.toString()
        dailyRecords("$year-$realMonth")
    }

    // Calendar grid: trailing days of the previous month, the month itself, then leading days of the next month
    private fun initDate(mYear: Int, mMonth: Int): List<DateBean> {
        val list = mutableListOf<DateBean>()
        val monthDays = DateUtils.getDaysOfMonth(mYear, mMonth)
        // Used as the number of previous-month cells placed before day 1.
        val currentMonthWeekDay =  DateUtils.getWeekdayOfMonth(mYear, mMonth)

        // E.g. a value of 3 with a previous month of 30 days prepends days 28, 29 and 30.
        if(currentMonthWeekDay > 0) {
            val lastMonthDays = DateUtils.getLastDayOfMonth(mYear, mMonth)
            for (i in (lastMonthDays-currentMonthWeekDay+1)..lastMonthDays) {
                list.add(DateBean(i.toString(), false))
            }
        }

        for(i in 1..monthDays) {
            list.add(DateBean(i.toString(), true))
        }
        // Pads the last row to seven cells. E.g. 3 leading cells plus 31 days give 34, and 34 % 7
        // = 6, so one next-month cell is added; when the sum divides by 7, none are added.
        val nextLastDays = (currentMonthWeekDay+monthDays) % 7
        if(nextLastDays != 0) {
            for (i in 1..7-nextLastDays) {
                list.add(DateBean(i.toString(), false))
            }
        }

        return list
    }

    /**
     * Fills the totals: book count, reading days, and reading time split into hours and minutes.
     */
    private fun initInfo(pData: ReadHomeInfoBean) {
        tv_book_count.text = pData.totalBooks.toString()
        tv_read_count.text = pData.totalDays.toString()
        tv_read_time_hour.text = pData.hour.toString()
        tv_read_time_min.text = pData.minute.toString()
    }

    private fun dailyRecords(date: String) {
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(date), Urls.DAILY_RECORDS, object : RequestHelper.OnDataBack<List<DailyRecordBean>> {
            override fun onData(pData: List<DailyRecordBean>?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // Each current-month cell takes the first record whose dayInt equals its day
                    // number, and return@breaking stops scanning for that cell. Cells with no
                    // match, and cells from other months, keep whatever record they already had.
                    for (item in adapter.data as MutableList<DateBean>) {
                        if (item.isCurMonth) {
                            run breaking@ {
                                pData.forEach {
                                    if (it.dayInt == item.day.toInt()) {
                                        item.dailyRecordBean = it
                                        return@breaking
                                    }
                                }
                            }
                        }
                    }
                    // One full refresh after all the records are attached.
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onFail(mResultStatus: ResultStatusBean?) {
                if (mResultStatus != null) {
                    AppUtil.showShort(mResultStatus.message)
                }
            }
        })
    }

    /**
     * The totals are fetched only from onCreate, unlike the calendar, which reloads on every
     * resume.
     */
    private fun clockInReadHome() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.CLOCK_IN_READ_HOME_PAGE, object : RequestHelper.OnDataBack<ReadHomeInfoBean> {
            override fun onData(pData: ReadHomeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    initInfo(pData)
                }
            }

            override fun onFail(mResultStatus: ResultStatusBean?) {
                if (mResultStatus != null) {
                    AppUtil.showShort(mResultStatus.message)
                }
            }
        })
    }
}
