/*
 * Shows the result screen after a clock-in session ends. initCompleteView stores the session ids,
 * duration and mode, fills in the duration text and switches the layout between its recording and
 * non-recording variants. Those stored values are later passed back to the OnClockInListener when
 * the finish or send-post button is clicked. Because this view attaches its click handler only
 * inside initCompleteView, that method must run before either button responds.
 */
package com.ixtanex.kangarooread.components.clockIn

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.text.CustomFutureAroundTextView
import com.ixtanex.kangarooread.read_book.OnClockInListener

class ClockInCompleteView : LinearLayout, View.OnClickListener {

    /**
     * Receives every action of this view; when it is null, clicks and the audio-cache request do
     * nothing.
     */
    private var onClockInListener: OnClockInListener? = null

    /**
     * Session values are copied in by initCompleteView and forwarded unchanged in the listener
     * callbacks; until then they stay at 0 or false.
     */
    private var duration: Int = 0

    private var dailyId: Int = 0

    /**
     * Decides both which layout variant is shown and what the finish button does.
     */
    private var isRecordMode: Boolean = false

    private var postId: Int = 0

    private var recordId: Int = 0

    /**
     * Each constructor inflates the same layout and attaches it to this view, so the findViewById
     * lookups below resolve immediately.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_clock_in_complete, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_clock_in_complete, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_clock_in_complete, this, true)
    }

    fun initCompleteView(dailyId: Int, duration: Int, hasPost: Boolean, isRecordMode: Boolean, postId: Int, recordId: Int, onClockInListener: OnClockInListener?) {
        this.onClockInListener = onClockInListener
        this.duration = duration
        this.dailyId = dailyId
        this.isRecordMode = isRecordMode
        this.postId = postId
        this.recordId = recordId
        // The duration is shown as a bare integer, e.g. 15 displays "15", with no unit or
        // formatting added here.
        findViewById<CustomFutureAroundTextView>(R.id.tv_duration).text = "$duration"
        // Recording mode shows the record-duration row and hides the content text; otherwise it is
        // the reverse.
        findViewById<LinearLayout>(R.id.ll_record_duration).visibility =
            if (isRecordMode) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_content).visibility =
            if (isRecordMode) View.GONE else View.VISIBLE
        // The label reads "save to drafts" in recording mode and "done" otherwise, matching the
        // branch taken in onClick.
        findViewById<CustomButton>(R.id.btn_finish).text = if (isRecordMode) "存入草稿箱" else "完成"
        // Both buttons share one handler, and onClick tells them apart by view id.
        findViewById<CustomButton>(R.id.btn_send_post).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn_finish).setOnClickListener(this)
        // The audio cache is requested when the view is initialised, before the user presses
        // either button.
        if (isRecordMode) {
            onClockInListener?.saveLocalAudioCache(duration, dailyId)
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // A null view or any other id falls through and does nothing.
        when (v?.id) {
            R.id.btn_finish -> {
                onClockInListener?.let {
                    // Finish either saves a draft with the stored ids and duration, or simply ends
                    // the activity.
                    if (isRecordMode) {
                        onClockInListener?.onSaveDrafts(dailyId, duration, postId, recordId)
                    } else {
                        onClockInListener?.onFinishActivity()
                    }
                }
            }
            // This branch is chosen by the listener's clockInMode, not by the stored isRecordMode
            // flag.
            R.id.btn_send_post -> {
                onClockInListener?.let {
                    // mode 2: recording clock-in
                    if (onClockInListener?.clockInMode == 2) {
                        onClockInListener?.onSendRecordPost(dailyId, duration, postId, recordId)
                    } else {
                        onClockInListener?.onSendPostPopupShow(dailyId, duration, postId, recordId)
                    }
                }
            }
        }
    }
}
