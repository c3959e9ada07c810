/*
 * Confirms a finished clock-in by showing the reading time passed in as the "time" extra. When the
 * "has_post" extra is false, it also offers a button that opens a homework-type popup. The chosen
 * type, together with the daily id, duration and record id from the intent, goes to the send-post
 * screen, and then this activity finishes. The complete and back buttons just finish.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup

class ClockInSuccessActivity : SimpleActivity() {

    /**
     * Each int extra falls back to 0 when it is absent.
     */
    internal val dailyId by lazy {
        intent.getIntExtra("id", 0)
    }
    internal val duration by lazy {
        intent.getIntExtra("time", 0)
    }
    /**
     * Defaults to true, so the send-post button stays hidden unless the caller passes false.
     */
    private val hasPost by lazy {
        intent.getBooleanExtra("has_post", true)
    }
    internal val recordId by lazy {
        intent.getIntExtra("RECORD_ID", 0)
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_clock_in_success
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setView()
    }

    private fun setView() {
        findViewById<TextView>(R.id.tv_duration).text = duration.toString()
        // The button is shown only when no post exists yet.
        findViewById<TextView>(R.id.tv_send_post).visibility = if (hasPost) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_send_post).setOnClickListener {
            ChooseHomeworkTypePopup(applicationContext, object : OnItemClickListener {
                override fun OnItemClick(type: Int) {
                    // The activity finishes after launching the post screen, so going back from
                    // there skips this confirmation.
                    IntentHelper.showSendPostActivity(IntentHelper.getReadStatisticsPostParams(dailyId, duration,type, 0, recordId, 3))
                    finish()
                }
            }).showPopupWindow()
        }
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

}
