/*
 * Lets the user change their nickname: the current name arrives as the "name" intent extra and is
 * pre-filled in the input field. A text watcher recomputes couldEdit on every change and uses it
 * to drive the clear icon and the colour of the right-hand action bar text. Tapping that text
 * checks the length and, only when couldEdit is set, calls updateUserInfo. That request sends the
 * new nickname and, on a non-null result, posts an EventBus notice carrying the new name.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import kotlinx.android.synthetic.main.activity_edit_user_name.*

import org.greenrobot.eventbus.EventBus

class EditUserNameActivity : CommonActivity() {
    /**
     * Lazily read once; a missing extra becomes an empty string, which hides the clear icon at
     * start.
     */
    private val originName: String by lazy { intent.getStringExtra("name")?: "" }
    /**
     * True only while the field is non-empty and differs from originName; false at start because
     * the text is set before the watcher is attached.
     */
    private var couldEdit = false
    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_user_name
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRightText("保存", 16f)
        setRightTextColor(Color.parseColor("#999999"))
        iv_clear.visibility = if (originName.isEmpty()) View.GONE else View.VISIBLE
        // Must run before addTextChangedListener, otherwise the pre-fill itself would trigger the
        // watcher.
        name.setText(Editable.Factory.getInstance().newEditable(originName))
        name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Example: original "Tom", typed "Tom" gives false, typed "Tim" gives true, and
                // empty text gives false.
                couldEdit = if (s?.isEmpty() == false) s.toString() != originName else false
                // The icon also hides when the text is typed back to the original value, not only
                // when the field is empty.
                iv_clear.visibility = if (!couldEdit) View.GONE else View.VISIBLE
                setRightTextColor(Color.parseColor(if (couldEdit) "#333333" else "#999999"))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        tv_actionbar_right.setOnClickListener {
            // Only a minimum of 2 characters is checked here. A valid-length but unchanged name
            // passes this test and then does nothing, because couldEdit is false.
            if (name.text.toString().length < 2)
                AppUtil.showShort("请输入2～10位昵称")
            else if (couldEdit)
                updateUserInfo()
        }
        iv_clear.setOnClickListener {
            // Clearing fires afterTextChanged, which resets couldEdit, hides the icon and dims the
            // save text.
            name.setText(Editable.Factory.getInstance().newEditable(""))
        }
    }

    /**
     * The progress dialog is dismissed in both callbacks. The screen stays open after success.
     */
    private fun updateUserInfo() {
        showProgressDialog()
        val args: MutableMap<String, Any> = ArrayMap()
        args["nickname"] = name.text.toString()
        RequestHelper.doBaseRequest(this, 1, args, null, Urls.UPDATE_MY_INFO, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    AppUtil.showShort("保存成功")
                    // The first argument is an empty string and the second is the nickname as it
                    // reads when the response arrives.
                    EventBus.getDefault().post(EventBusNotice.RefreshUserHomeNickName("", name.text.toString()))
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.run {
                    AppUtil.showShort(message)
                }
            }
        })
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }
}
