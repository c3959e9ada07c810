/*
 * Sends the member's points to another member in two server round trips, a check followed by the
 * transfer itself. The send button is enabled only while both inputs are non-empty. A tap first
 * checks the phone length and that the points are a multiple of 10, then calls checkPointsRefer.
 * If the server returns recipient details, they are shown in a confirmation dialog, and only its
 * OK button calls transferPoints. A successful transfer shows a toast and closes the screen, while
 * every failure path dismisses the progress dialog and shows the server's message if there is one.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.entity.PointsReferBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import kotlinx.android.synthetic.main.activity_send_points.*

class SendPointsActivity : CommonActivity() {

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "赠送积分"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_send_points
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setView reaches the views through the synthetic layout properties, so it runs only after
        // super.onCreate.
        setView()
    }

    private fun setView() {
        // The shared watcher sits on both fields so the button state tracks either edit, while the
        // multiple-of-10 hint watcher is attached to the points field alone.
        input_phone.addTextChangedListener(textWatcher)
        input_points.addTextChangedListener(textWatcher)
        input_points.addTextChangedListener(pointsTextWatcher)
        btn.setOnClickListener{
            when {
                // Checks run in order and stop at the first failure, so a 10-digit phone gets the
                // phone message even if the points are also wrong.
                input_phone.text.length != 11 -> {
                    AppUtil.showShort("请输入正确手机号")
                }
                // For example 25 gives 25 % 10 = 5 and is rejected, while 30 gives 0 and goes on
                // to the server check.
                input_points.text.toInt()%10 != 0 -> {
                    AppUtil.showShort("请输入正确填写赠送积分")
                }
                else -> {
                    checkPointsRefer()
                }
            }
        }
    }

    // Built lazily on first access from setView, and the same instance serves both input fields.
    private val textWatcher: TextWatcher by lazy {

        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The edited text s is ignored, and both fields are re-read, so the result does
                // not depend on which field fired.
                btn.setEnable(input_phone.text.isNotEmpty() && input_points.text.isNotEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
    }

    private val pointsTextWatcher: TextWatcher by lazy {

        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text is skipped, so clearing the field leaves the hint in its last state.
                if (s.toString().isNotEmpty()){
                    // The flag is true when the value is not a multiple of 10, e.g. 35 gives true
                    // and 40 gives false.
                    input_points.showEndText(s.toString().toInt()%10 != 0)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
    }

    /**
     * 积分转让信息验证
     */
    private fun checkPointsRefer() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["phone"] = input_phone.text.toString()
        // Converting to Int and back sends the numeric form of the entry, so 0050 goes out as 50.
        params["points"] = input_points.text.toInt().toString()


        // Both callbacks dismiss this dialog, so it closes on success and on failure alike.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            params,
            null,
            Urls.CHECK_POINTS_TRANSFER,
            object : RequestHelper.OnDataBack<PointsReferBean> {
                override fun onData(pData: PointsReferBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()

                    // A null result only closes the progress dialog, with no confirmation and no
                    // message.
                    pData?.let {
                        val content = DialogContent()
                        // The dialog shows the points, nickname and phone returned by the server
                        // rather than the typed values, so the user confirms what the server
                        // resolved.
                        content.content = "赠送数：${it.points}积分\n会员昵称：${it.nickname}\n会员手机：${it.phone}"
                        CommonDialogFragment.newInstance(content).setOnEnterListener(object :
                            CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                // transferPoints reads the input fields again rather than taking
                                // the checked values from this dialog.
                                transferPoints()
                            }

                            override fun onClickCancel() {
                            }

                        }).show(supportFragmentManager, "CommonDialogFragment")
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // A null status closes the progress dialog without any toast.
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }


    /**
     * 积分转让
     */
    private fun transferPoints() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["phone"] = input_phone.text.toString()
        params["points"] = input_points.text.toInt().toString()

        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            params,
            null,
            Urls.TRANSFER_POINTS,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    AppUtil.showShort("赠送成功")
                    // Closing the screen ends the flow, so there is no second transfer from the
                    // same inputs.
                    finish()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }
}
