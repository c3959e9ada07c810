/*
 * Lets the user choose one of three parent roles for their profile and, for the third role, type a
 * free-text identity, then posts the choice to the update-info endpoint. The starting role and
 * name come from the launching intent. setSelected is the one place that keeps the three options
 * mutually exclusive and shows or hides the name row. The save handler reads the role back from
 * the views' selected flags rather than from the status field, so the last tap decides what is
 * sent. Saving runs updateUserInfo, which shows a progress dialog and hides it in both the success
 * and failure callbacks.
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

import kotlinx.android.synthetic.main.activity_edit_parent.*

class EditBabyParentsInfoActivity : CommonActivity() {
    // Only used once, to prefill the name box in onCreate.
    private var name = ""
    // Holds the role passed in by the intent; taps on the options change the views' selection but
    // never update this field.
    private var status = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setRightText("保存", 16f)

        // A missing extra gives 0, which setSelected handles in its else branch, the same way as
        // role 3.
        status = intent.getIntExtra("status", 0)
        name = intent.getStringExtra("name") ?: ""

        //状态：1:母子 2:父子 3:爱乐友(其中只有爱乐友的情况下需要姓名字段)
        setSelected(status)

        fl_name.visibility = if (status == 1 || status == 2) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The EditText's Kotlin text property is typed as Editable, so the plain string must be
        // wrapped before it can be assigned.
        et_name.text = Editable.Factory.getInstance().newEditable(name)

        et_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The clear icon shows only while the box holds text: typing one character
                    // shows it and deleting that character hides it. The watcher is attached after
                    // the prefill above, so a prefilled name leaves the icon at its layout default
                    // until the first edit.
                    iv_clear.visibility = if (s.toString() != "") View.VISIBLE else View.GONE
                } else {
                    iv_clear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        tv_parent_mother.setOnClickListener {
            setSelected(1)
        }
        tv_parent_father.setOnClickListener {
            setSelected(2)
        }
        tv_parent_others.setOnClickListener {
            setSelected(3)
        }
        tv_actionbar_right.setOnClickListener {
            var params = ArrayMap<String, Any>()
            // Mother selected sends 1, father selected sends 2, and anything else sends 3. Because
            // setSelected always selects exactly one view, only these three values are possible.
            params["parentTag"] =
                if (tv_parent_mother.isSelected) 1 else if (tv_parent_father.isSelected) 2 else 3
            if (tv_parent_others.isSelected) {
                // Only the third role needs a name. Empty text shows a toast and returns before
                // any request, while whitespace-only text passes the check and is sent untrimmed
                // as otherId.
                if (et_name.text.toString().isEmpty()) {
                    AppUtil.showShort("请输入您的身份")
                    return@setOnClickListener
                }
                params["otherId"] = et_name.text.toString()
            }
            updateUserInfo(params)
        }
        iv_clear.setOnClickListener {
            // Replacing the text also triggers the watcher above, which hides the clear icon.
            et_name.text = Editable.Factory.getInstance().newEditable("")
        }
    }

    // After each call exactly one of the three option views is selected. Any status other than 1
    // or 2, including the default 0, selects the third option and shows the name row.
    private fun setSelected(status: Int) {
        when (status) {
            1 -> {
                tv_parent_mother.isSelected = true
                tv_parent_father.isSelected = false
                tv_parent_others.isSelected = false
                fl_name.visibility = View.GONE
            }
            2 -> {
                tv_parent_mother.isSelected = false
                tv_parent_father.isSelected = true
                tv_parent_others.isSelected = false
                fl_name.visibility = View.GONE
            }
            3 -> {
                tv_parent_mother.isSelected = false
                tv_parent_father.isSelected = false
                tv_parent_others.isSelected = true
                fl_name.visibility = View.VISIBLE
            }
            else -> {
                tv_parent_mother.isSelected = false
                tv_parent_father.isSelected = false
                tv_parent_others.isSelected = true
                fl_name.visibility = View.VISIBLE
            }
        }
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "编辑资料"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_parent
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    // A non-null pData shows the success toast, and a null pData only closes the dialog. On
    // failure the server message is shown when a status object is present.
    private fun updateUserInfo(params: ArrayMap<String, Any>) {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null,
                Urls.UPDATE_MY_INFO, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    AppUtil.showShort("保存成功")
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }
}
