/*
 * Shows a book's sharing journey. onCreate sets up a vertical list of journey stops and a
 * horizontal row of stars, then requests the journey data once. The request sends the three intent
 * extras as parameters. On success, setView fills the header texts, stretches each highlight
 * background to its text's measured width and builds one star per inspection level, while the
 * journey list goes to the adapter. On failure, only the progress dialog closes and the server
 * message is shown.
 */
package com.ixtanex.kangarooread.order.activity

import android.os.Bundle
import android.util.ArrayMap
import android.widget.TextView
import android.graphics.Color
import android.graphics.Typeface

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.order.entity.BookJourneyBean
import com.ixtanex.kangarooread.order.entity.JourneyHomeBean
import com.ixtanex.kangarooread.utils.AppUtil
import kotlinx.android.synthetic.main.activity_share_journey.*

class ShareJourneyActivity : CommonActivity() {
    // Read lazily from the extra "id". It is 0 when the extra is absent, and that 0 is still sent
    // in the request.
    private val bookId: Int by lazy {
        intent.getIntExtra(
            "id",
            0
        )
    }
    private val bagOrderId: Int by lazy {
        intent.getIntExtra(
            "id_",
            0
        )
    }
    // Null when the extra is absent. The null is put into the request map as it is.
    private val rfid: String? by lazy {
        intent.getStringExtra(
            "id__"
        )
    }
    private val adapter by lazy {
        object : CommonAdapter<BookJourneyBean>(
            R.layout.item_share_journey,
            ArrayList()
        ) {
            /**
             * Rows are recycled, so typeface, color and line visibility are set on every bind
             * rather than only for the special rows.
             */
            override fun convert(helper: BaseViewHolder, item: BookJourneyBean?) {
                if (null == item) return
                // Only the first row, the latest stop, gets bold text in the darker #333333 color
                // and no top line.
                helper.getView<TextView>(R.id.time).typeface =
                    if (helper.layoutPosition == 0) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                helper.getView<TextView>(R.id.city).typeface =
                    if (helper.layoutPosition == 0) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                // setGone shows the bottom lines when its flag is true, so only the last row hides
                // them. With 3 items, rows 0 and 1 show them and row 2 does not.
                helper.setText(R.id.time, item.time)
                    .setText(R.id.city, "去过「${item.city}」的小朋友家")
                    .setVisible(R.id.top_line, helper.layoutPosition != 0)
                    .setGone(R.id.bottom_line, helper.layoutPosition != data.size - 1)
                    .setGone(R.id.bottom_line_, helper.layoutPosition != data.size - 1)
                    .setTextColor(
                        R.id.time,
                        if (helper.layoutPosition == 0) Color.parseColor(
                            "#333333"
                        ) else Color.parseColor("#666666")
                    )
                    .setTextColor(
                        R.id.city,
                        if (helper.layoutPosition == 0) Color.parseColor(
                            "#333333"
                        ) else Color.parseColor("#666666")
                    )
            }
        }
    }
    private val starAdapter by lazy {
        object : CommonAdapter<String>(
            R.layout.item_star,
            ArrayList()
        ) {
            /**
             * Each star row uses the item layout unchanged, so only the item count matters.
             */
            override fun convert(helper: BaseViewHolder, item: String?) {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout managers and adapters must be attached before getBookJourney, so that the data
        // set in the callback has somewhere to be shown.
        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.adapter = adapter
        rv_star.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
        rv_star.adapter = starAdapter
        getBookJourney()
    }

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun getActionBarTitle(): String = "共享旅途"

    override fun getLayoutId(): Int = R.layout.activity_share_journey

    override fun getActionBarBackgroundColor(): Int = 0

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    private fun setView(pData: JourneyHomeBean) {
        tv_book_name.text = pData.title
        tv_journey_count.text = pData.usedTime.toString()
        tv_return_time.text = pData.lastInspectionTime
        // post waits until after layout, so the width read here is the measured width of the new
        // text. Reading it directly would give the earlier width, 0 on the first pass.
        tv_book_name.post {
            AppUtil.resizeView(
                bg_book_name, tv_book_name.width,
                ConvertUtils.dp2px(8f)
            )
        }
        tv_journey_count.post {
            AppUtil.resizeView(
                bg_journey_count, tv_journey_count.width,
                ConvertUtils.dp2px(8f)
            )
        }
        tv_return_time.post {
            AppUtil.resizeView(
                bg_return_time, tv_return_time.width,
                ConvertUtils.dp2px(8f)
            )
        }
        tv_quality_member.text = "质检员：${pData.lastInspectionStaff}"
        // one star item per inspection level
        val list = ArrayList<String>()
        // A level of 3 gives three empty strings, so three stars are shown. A level of 0 or less
        // gives an empty list, so no stars are shown.
        for (i in 0 until pData.lastInspectionLevel) {
            list.add("")
        }
        starAdapter.setNewData(list)
    }

    private fun getBookJourney() {
        val map = ArrayMap<String, Any?>()
        map["bookId"] = bookId
        map["bagOrderId"] = bagOrderId
        map["rfid"] = rfid
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            map,
            null,
            Urls.BOOK_JOURNEY,
            object : RequestHelper.OnDataBack<JourneyHomeBean> {
                override fun onData(
                    pData: JourneyHomeBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // The dialog is dismissed before the null check, so it closes even when no
                    // data arrives.
                    dismissProgressDialog()
                    if (null == pData) return
                    setView(pData)
                    // setNewData replaces the whole list instead of appending to it.
                    adapter.setNewData(pData.journeyList)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // A null status closes the dialog without showing any message.
                    if (null == resultStatus) return
                    AppUtil.showShort(resultStatus.message)
                }
            })
    }
}
