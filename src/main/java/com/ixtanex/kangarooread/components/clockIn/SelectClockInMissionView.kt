/*
 * Shows three mission slots from an inflated layout and reports the chosen MissionBean to an
 * OnMissionClick listener. onClick maps each slot's view id to an index in missionList.
 * setMissionList both replaces the list and reports its first entry at once, so the listener must
 * be set before it to receive that initial report.
 */
package com.ixtanex.kangarooread.components.clockIn

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.read_book.entity.MissionBean

class SelectClockInMissionView : LinearLayout, View.OnClickListener {

    /**
     * Null until setOnMissionClick is called; while it is null, the safe calls skip every report.
     */
    private var onMissionClick: OnMissionClick? = null
    /**
     * Starts as an empty list. Clicks on a slot the list does not fill, as all are before
     * setMissionList, are dropped by the size checks.
     */
    private var missionList: List<MissionBean> = ArrayList()

    /**
     * All three constructors inflate the same layout into this view with attachToRoot set to true,
     * then call setOnClick.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_select_clock_in_mission, this, true)
        setOnClick()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_select_clock_in_mission, this, true)
        setOnClick()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_select_clock_in_mission, this, true)
        setOnClick()
    }

    fun setOnMissionClick(onMissionClick: OnMissionClick) {
        this.onMissionClick = onMissionClick
    }

    private fun setOnClick() {
    }

    /**
     * The slot ids map to indices 0, 1 and 2, and each branch checks the list size first. With a
     * two-item list, a tap on the third slot reports nothing and throws no index error. Any other
     * id, or a null view, matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_mission_one -> {
                if (missionList.isNotEmpty())
                    onMissionClick?.onMissionClick(missionList[0])
            }
            R.id.tv_mission_two -> {
                if (missionList.size > 1)
                    onMissionClick?.onMissionClick(missionList[1])
            }
            R.id.tv_mission_three -> {
                if (missionList.size > 2)
                    onMissionClick?.onMissionClick(missionList[2])
            }
        }
    }

    interface OnMissionClick {
        fun onMissionClick(mission: MissionBean)
    }

    /**
     * The given list is stored as the reference passed in. An empty list reports nothing;
     * otherwise its first mission goes to the listener immediately.
     */
    fun setMissionList(missionList: List<MissionBean>) {
        this.missionList = missionList
        missionList.firstOrNull()?.let { onMissionClick?.onMissionClick(it) }
    }
}
