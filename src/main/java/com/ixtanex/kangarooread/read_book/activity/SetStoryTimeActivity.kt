/*
 * Lets the user view and edit a daily story time window and an on/off switch. The start and the
 * end are each shown as four single-digit TextViews: hour tens, hour units, minute tens and minute
 * units. On create it wires the click handlers, loads the saved window to fill the digits and the
 * switch, and asks for identity info to decide whether a tip is shown. Tapping any digit opens a
 * 24-hour picker, and the action-bar right text checks the window and posts it. The digit
 * TextViews are the shared state that the getters, the picker seeds and the save request all read,
 * and switch changes go through a covering view whose handler requests user info first.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.app.TimePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.AccompanyInfoBean
import com.ixtanex.kangarooread.read_book.entity.StoryTimeBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.suke.widget.SwitchButton

//设置故事时间
class SetStoryTimeActivity : CommonActivity() {

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "设置故事时间"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_story_time
    }

    /**
     * Set only when the load request returns non-null data and never reassigned on save.
     * isFirstSetStoryTime relies on this null to choose the wording of the success dialog.
     */
    private var storyTimeBean: StoryTimeBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Listeners are registered before the load starts, so digits can be tapped while it is
        // pending. A load result that arrives later overwrites any digits picked in the meantime.
        onClick()
        // The right-side action-bar text becomes the save button; its clicks are routed through
        // onClick(view) under tv_actionbar_right.
        setRightText("保存", 13f)
        setRightTextColor(Color.parseColor("#FF8811"))
        getStoryTime()
        identityInformation()
    }

    //设置开始时间-小时(第一位)
    private fun setStartHourFirstPosition(text: String) {
        findViewById<TextView>(R.id.tv_start_first_hour).text = text
    }

    //获取开始时间-小时(第一位)
    private fun getStartHourFirstPosition(): String {
        val text = findViewById<TextView>(R.id.tv_start_first_hour).text.toString()
        // An empty digit reads as "0", so concatenated digits still parse with toInt(); an
        // untouched start therefore seeds the picker at 00:00. The same fallback is used by every
        // digit getter.
        return if (text == "") "0" else text
    }

    //设置开始时间-小时(第二位)
    private fun setStartHourSecondPosition(text: String) {
        findViewById<TextView>(R.id.tv_start_second_hour).text = text
    }

    //获取开始时间-小时(第二位)
    private fun getStartHourSecondPosition(): String {
        val text = findViewById<TextView>(R.id.tv_start_second_hour).text.toString()
        return if (text == "") "0" else text
    }

    //设置开始时间-分钟(第一位)
    private fun setStartMinuteFirstPosition(text: String) {
        findViewById<TextView>(R.id.tv_start_first_minute).text = text
    }

    //获取开始时间-分钟(第一位)
    private fun getStartMinuteFirstPosition(): String {
        val text = findViewById<TextView>(R.id.tv_start_first_minute).text.toString()
        return if (text == "") "0" else text
    }

    //设置开始时间-分钟(第二位)
    private fun setStartMinuteSecondPosition(text: String) {
        findViewById<TextView>(R.id.tv_start_second_minute).text = text
    }

    //获取开始时间-分钟(第二位)
    private fun getStartMinuteSecondPosition(): String {
        val text = findViewById<TextView>(R.id.tv_start_second_minute).text.toString()
        return if (text == "") "0" else text
    }

    //设置结束时间-小时(第一位)
    private fun setEndHourFirstPosition(text: String) {
        findViewById<TextView>(R.id.tv_end_first_hour).text = text
    }

    //获取结束时间-小时(第一位)
    private fun getEndHourFirstPosition(): String {
        val text = findViewById<TextView>(R.id.tv_end_first_hour).text.toString()
        return if (text == "") "0" else text
    }

    //设置结束时间-小时(第二位)
    private fun setEndHourSecondPosition(text: String) {
        findViewById<TextView>(R.id.tv_end_second_hour).text = text
    }

    //获取结束时间-小时(第二位)
    private fun getEndHourSecondPosition(): String {
        val text = findViewById<TextView>(R.id.tv_end_second_hour).text.toString()
        return if (text == "") "0" else text
    }

    //设置结束时间-分钟(第一位)
    private fun setEndMinuteFirstPosition(text: String) {
        findViewById<TextView>(R.id.tv_end_first_minute).text = text
    }

    //获取结束时间-分钟(第一位)
    private fun getEndMinuteFirstPosition(): String {
        val text = findViewById<TextView>(R.id.tv_end_first_minute).text.toString()
        return if (text == "") "0" else text
    }

    //设置结束时间-分钟(第二位)
    private fun setEndMinuteSecondPosition(text: String) {
        findViewById<TextView>(R.id.tv_end_second_minute).text = text
    }

    //获取结束时间-分钟(第二位)
    private fun getEndMinuteSecondPosition(): String {
        val text = findViewById<TextView>(R.id.tv_end_second_minute).text.toString()
        return if (text == "") "0" else text
    }

    //开始时间是否已设置
    private fun isStartTimeSet(): Boolean {
        // Unlike the getters, this checks the raw text, so an empty field counts as unset even
        // though it would read as "0". All four digits must be non-empty.
        return findViewById<TextView>(R.id.tv_start_first_hour).text.toString() != "" &&
                findViewById<TextView>(R.id.tv_start_second_hour).text.toString() != "" &&
                findViewById<TextView>(R.id.tv_start_first_minute).text.toString() != "" &&
                findViewById<TextView>(R.id.tv_start_second_minute).text.toString() != ""
    }

    //结束时间是否已设置
    private fun isEndTimeSet(): Boolean {
        return findViewById<TextView>(R.id.tv_end_first_hour).text.toString() != "" &&
                findViewById<TextView>(R.id.tv_end_second_hour).text.toString() != "" &&
                findViewById<TextView>(R.id.tv_end_first_minute).text.toString() != "" &&
                findViewById<TextView>(R.id.tv_end_second_minute).text.toString() != ""
    }

    //显示时间选择对话框
    private fun showSelectTimeDialog(listener: TimePickerDialog.OnTimeSetListener, startHour: Int, startMinute: Int) {
        // The final true selects 24-hour mode, so the hour passed to the listener is 0 to 23,
        // which fits the two hour digits.
        TimePickerDialog(this, listener, startHour, startMinute, true).show()
    }

    //设置SwitchButton开关状态
    private fun toggleSwitchButton(checked: Boolean) {
        findViewById<SwitchButton>(R.id.switch_button).isChecked = checked
    }

    //获取SwitchButton是否打开
    private fun getSwitchButtonChecked(): Boolean {
        return findViewById<SwitchButton>(R.id.switch_button).isChecked
    }

    //是否第一次设置故事时间
    private fun isFirstSetStoryTime(): Boolean {
        // Stays true whenever the load failed or returned null, even if a window was saved before.
        return storyTimeBean == null
    }

    //设置故事时间成功
    private fun showSetStoryTimeSuccessDialog() {
        val dialogContent = DialogContent()
        // First-time setup gets a habit-building message; a later change says the modification
        // takes effect the next day.
        dialogContent.title = if (isFirstSetStoryTime()) "故事时间设置成功" else "故事时间修改成功"
        dialogContent.content = if (isFirstSetStoryTime()) "固定时间阅读是养成早期阅读习惯的关键因素，要坚持亲子伴读哦" else "故事时间修改次日生效"
        dialogContent.showCancelBtn = false
        dialogContent.ok = "知道了"
        // Only an OK button is shown, and pressing it finishes the activity, so a successful save
        // ends this screen.
        CommonDialogFragment
                .newInstance(dialogContent)
                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        finish()
                    }

                    override fun onClickCancel() {

                    }
                })
                .show(supportFragmentManager, "CommonDialogFragment")
    }

    //身份信息
    private fun identityInformation() {
        RequestHelper.doBaseRequest(
                this,
                0,
                null,
                null,
                Urls.IDENTITY_INFORMATION,
                object : RequestHelper.OnDataBack<AccompanyInfoBean> {
                    // The tip is shown only when haveAuthority is true and hidden when it is
                    // false. With null data its visibility is left as the layout sets it.
                    override fun onData(pData: AccompanyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            findViewById<TextView>(R.id.tv_tips).visibility = if (pData.haveAuthority) View.VISIBLE else View.GONE
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.let {
                            // Failures only toast the server message; nothing on screen changes.
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    //修改故事时间
    private fun updateStoryTime() {
        showProgressDialog()

        val map: MutableMap<String, Any> = ArrayMap()
        // Values are sent as two-character digit strings such as "08" and "30", not as integers.
        // Empty digits are sent as "0" characters by the getter fallback, but the save path only
        // calls this after both set checks pass.
        map["startHour"] = getStartHourFirstPosition() + getStartHourSecondPosition()
        map["startMinute"] = getStartMinuteFirstPosition() + getStartMinuteSecondPosition()
        map["endHour"] = getEndHourFirstPosition() + getEndHourSecondPosition()
        map["endMinute"] = getEndMinuteFirstPosition() + getEndMinuteSecondPosition()
        // 10 means on and -10 means off. The loader reads 10 as on, any other non-zero value as
        // off, and 0 as leaving the switch untouched.
        map["status"] = if (getSwitchButtonChecked()) 10 else -10

        RequestHelper.doBaseRequest(
                this,
                1,
                map,
                null,
                Urls.UPDATE_STORY_TIME,
                object : RequestHelper.OnDataBack<Boolean> {
                    // pData is ignored, so any success callback shows the success dialog, whether
                    // the body is true, false or null.
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        showSetStoryTimeSuccessDialog()

                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        // Both callbacks dismiss the progress dialog opened at the start of this
                        // method, so it stays up until the server answers.
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    //获取故事时间
    private fun getStoryTime() {
        showProgressDialog()

        RequestHelper.doBaseRequest(
                this,
                0,
                null,
                null,
                Urls.GET_STORY_TIME,
                object : RequestHelper.OnDataBack<StoryTimeBean> {
                    override fun onData(pData: StoryTimeBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            //保存数据
                            storyTimeBean = pData

                            //开始&结束时间
                            if (pData.startTime > 0 && pData.endTime > 0) {
                                val startTimeHour = DateUtils.getDate2String(pData.startTime, "HH")
                                val startTimeMinute = DateUtils.getDate2String(pData.startTime, "mm")
                                val endTimeHour = DateUtils.getDate2String(pData.endTime, "HH")
                                val endTimeMinute = DateUtils.getDate2String(pData.endTime, "mm")

                                // Indexes [0] and [1] of each formatted part, so each must have at
                                // least two characters. For example, 07:05 gives "07" and "05",
                                // which fill the digits 0, 7, 0 and 5.
                                setStartHourFirstPosition(startTimeHour[0].toString())
                                setStartHourSecondPosition(startTimeHour[1].toString())
                                setStartMinuteFirstPosition(startTimeMinute[0].toString())
                                setStartMinuteSecondPosition(startTimeMinute[1].toString())
                                setEndHourFirstPosition(endTimeHour[0].toString())
                                setEndHourSecondPosition(endTimeHour[1].toString())
                                setEndMinuteFirstPosition(endTimeMinute[0].toString())
                                setEndMinuteSecondPosition(endTimeMinute[1].toString())
                            }

                            //开关
                            if (pData.status != 0) {
                                toggleSwitchButton(if (pData.status == 10) true else false)
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    /**
     * Runs on each tap of the switch cover. If accountVo.followPublic is anything but 1, a
     * single-button dialog offers to open the follow page and the switch is left as it is;
     * otherwise the switch is flipped. Flipping does not call the server, and the new state is
     * sent only when the user saves.
     */
    private fun getUserInfo() {
        RequestHelper.doBaseRequest(
                this,
                0,
                null,
                null,
                Urls.GET_USER_INFO,
                object : RequestHelper.OnDataBack<UserBean> {
                    override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            if (pData.accountVo.followPublic != 1) {
                                val dialogContent = DialogContent()
                                dialogContent.title = "为了方便接收订阅及福利提醒，请先关注公众号哦~"
                                dialogContent.showCancelBtn = false
                                dialogContent.ok = "去关注"
                                CommonDialogFragment
                                        .newInstance(dialogContent)
                                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                            override fun onClickOk() {
                                                IntentHelper.showFollowPublic(this@SetStoryTimeActivity)
                                            }

                                            override fun onClickCancel() {

                                            }
                                        })
                                        .show(supportFragmentManager, "CommonDialogFragment")
                            } else {
                                // Toggles relative to the current state, so two successful taps
                                // restore the original value.
                                toggleSwitchButton(!getSwitchButtonChecked())
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.let {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    /**
     * Passes this activity as the listener for every digit, the right action-bar text and the
     * switch cover, so all of these taps arrive in onClick(view) below.
     */
    private fun onClick() {
        findViewById<TextView>(R.id.tv_start_first_hour).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_start_second_hour).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_start_first_minute).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_start_second_minute).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_end_first_hour).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_end_second_hour).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_end_first_minute).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_end_second_minute).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
        findViewById<View>(R.id.switch_button_cover).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (view != null) {
            when (view.id) {

                // 设置开始时间
                R.id.tv_start_first_hour, R.id.tv_start_second_hour, R.id.tv_start_first_minute, R.id.tv_start_second_minute -> {
                    // The picker opens at the current start; for example, digits 0, 8, 3 and 0
                    // give hour 8 and minute 30.
                    showSelectTimeDialog(TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                        setStartHourFirstPosition(if (hour < 10) "0" else hour.toString()[0].toString())
                        setStartHourSecondPosition(if (hour < 10) hour.toString() else hour.toString()[1].toString())
                        setStartMinuteFirstPosition(if (minute < 10) "0" else minute.toString()[0].toString())
                        setStartMinuteSecondPosition(if (minute < 10) minute.toString() else minute.toString()[1].toString())
                    },
                            (getStartHourFirstPosition() + getStartHourSecondPosition()).toInt(),
                            (getStartMinuteFirstPosition() + getStartMinuteSecondPosition()).toInt())
                }

                // 设置结束时间
                R.id.tv_end_first_hour, R.id.tv_end_second_hour, R.id.tv_end_first_minute, R.id.tv_end_second_minute -> {
                    // Same split as for the start, written to the end digits; the picker opens at
                    // the current end time.
                    showSelectTimeDialog(TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                        setEndHourFirstPosition(if (hour < 10) "0" else hour.toString()[0].toString())
                        setEndHourSecondPosition(if (hour < 10) hour.toString() else hour.toString()[1].toString())
                        setEndMinuteFirstPosition(if (minute < 10) "0" else minute.toString()[0].toString())
                        setEndMinuteSecondPosition(if (minute < 10) minute.toString() else minute.toString()[1].toString())
                    },
                            (getEndHourFirstPosition() + getEndHourSecondPosition()).toInt(),
                            (getEndMinuteFirstPosition() + getEndMinuteSecondPosition()).toInt())
                }

                // 保存修改
                R.id.tv_actionbar_right -> {
                    // Despite its name, this holds the time as one HHmm number, so 08:30 becomes
                    // 830 and 21:00 becomes 2100. Comparing the two numbers therefore compares
                    // times of day. It is computed before the set checks, and empty digits count
                    // as 0 here.
                    val startHour = (getStartHourFirstPosition() + getStartHourSecondPosition() +
                            getStartMinuteFirstPosition() + getStartMinuteSecondPosition()).toInt()
                    val endHour = (getEndHourFirstPosition() + getEndHourSecondPosition() +
                            getEndMinuteFirstPosition() + getEndMinuteSecondPosition()).toInt()
                    // The checks run in order (start set, end set, then ordering) and only the
                    // first failing message is shown.
                    if (!isStartTimeSet()) {
                        AppUtil.showShort("请设置开始时间")
                    } else if (!isEndTimeSet()) {
                        AppUtil.showShort("请设置结束时间")
                    } else if (startHour >= endHour) {
                        AppUtil.showShort("结束时间必须大于开始时间")
                    } else {
                        updateStoryTime()
                    }
                }

                // 切换开关-判断是否关注公众号
                R.id.switch_button_cover -> {
                    // The switch changes only after the user-info response arrives. Every tap
                    // sends its own request, so rapid taps can flip the switch more than once.
                    getUserInfo()
                }
            }
        }
    }
}
