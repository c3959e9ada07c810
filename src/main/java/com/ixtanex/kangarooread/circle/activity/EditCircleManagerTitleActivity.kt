/*
 * Screen with one text field for a circle manager's title, opened either to make a member an admin
 * or to rename an existing admin, as chosen by the "FLAG" extra. The confirm button in the action
 * bar sends circleId, userId and the trimmed title to one of two endpoints. On success it posts a
 * notice on EventBus and closes. On failure it shows the server message and stays open. In the
 * make-admin mode, leaving by back asks for confirmation first.
 */
package com.ixtanex.kangarooread.circle.activity

import android.os.Bundle
import android.text.Editable
import android.util.ArrayMap
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.KeyboardUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.EventBus

/**
 * 功能:  编辑管理员称号
 */
class EditCircleManagerTitleActivity : CommonActivity() {

    /**
     * False (also when the extra is absent) means the member is being made an admin; true means an
     * existing admin's title is being changed.
     */
    private val isEdit by lazy {
        intent.getBooleanExtra("FLAG", false)
    }

    /**
     * Falls back to 0 when the caller passes no "id" extra, and 0 is then sent as circleId.
     */
    private val circleId by lazy {
        intent.getIntExtra("id",0)
    }
    /**
     * Read from the "id_" extra, with 0 when it is absent; it is sent as userId in both requests.
     */
    @get:JvmName("userIdExtra") private val userId by lazy {
        intent.getIntExtra("id_",0)
    }

    /**
     * Current title passed in by the caller; it may be null, for example when a new admin is being
     * set.
     */
    private val roleTitle by lazy {
        intent.getStringExtra("name")
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
       return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_circle_manager_title
    }

    override fun getActionBarTitle(): String {
        return "编辑管理员称号"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRightText("确认", 16f)
        // The action-bar back arrow goes through onBackPressed, so it gets the same confirmation
        // rule as the system back key.
        findViewById<LinearLayout>(R.id.ll_actionbar_back).setOnClickListener { onBackPressed() }

        // The mode decides which endpoint is called; both send the same three fields.
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            if (!isEdit) setUserAdmin()
            else setTitle()
        }


        // Prefills the field only when a title was passed, so in the make-admin mode the field
        // normally starts blank.
        if (!roleTitle.isNullOrEmpty()) {
            findViewById<AppCompatEditText>(R.id.et_name).setText(Editable.Factory.getInstance().newEditable(roleTitle))
        }
        findViewById<AppCompatEditText>(R.id.et_name).isFocusable = true
        findViewById<AppCompatEditText>(R.id.et_name).requestFocus()


        // Focus is requested before the keyboard is shown so that typing goes into the title
        // field.
        KeyboardUtils.showSoftInput()

    }

    /**
     * Asks whether to give up making this member an admin. OK closes the screen without any
     * request, and cancel leaves the screen as it is.
     */
    private fun showDeleteDialog() {
        val content = DialogContent()
        content.title = "确认放弃设置此成员为管理员？"
        content.content = ""
        content.cancel = "取消"
        content.ok = "确认"
        CommonDialogFragment.newInstance(content)
                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        finish()
                    }

                    override fun onClickCancel() {
                    }
                }

                )
                .show(supportFragmentManager, "CommonDialogFragment")

    }


    /**
     * Only the make-admin mode asks first; in edit mode back closes at once and the title stays as
     * it was.
     */
    override fun onBackPressed() {
        if (!isEdit) showDeleteDialog()
        else finish()

    }



    /**
     * 设置用户为管理员
     */
    private fun setUserAdmin() {
        // Shown before the request; each callback below dismisses it.
        showProgressDialog()
        val string = findViewById<AppCompatEditText>(R.id.et_name).text.toString()
        val name = string.trim()
        val post = ArrayMap<String, Any>()
        post["circleId"] = circleId
        post["userId"] = userId
        // A blank or whitespace-only entry such as "  " trims to empty and is sent as the default
        // title "管理员".
        post["title"] = name.ifEmpty { "管理员" }

       RequestHelper.doBaseRequest(this, 1, post, null, Urls.SET_USER_ADMIN, object: RequestHelper.OnDataBack<Boolean?>{
           override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
               dismissProgressDialog()
               AppUtil.showShort("设置成功")
               // Listeners of this notice are told that the admin change succeeded; this screen
               // then closes itself.
               EventBus.getDefault().post(EventBusNotice.FinishSearchCircleMemberActivity(""))
               finish()

           }

           // A null status dismisses the progress dialog without any message, and the screen stays
           // open for another try.
           override fun onFail(resultStatus: ResultStatusBean?) {
               dismissProgressDialog()
               resultStatus?.let {
                 AppUtil.showShort(resultStatus.message)
               }

           }

       })
    }
    /**
     * 修改管理员称号
     */
    private fun setTitle() {
        // Builds the same payload as setUserAdmin with the same default title, but posts it to the
        // title-update endpoint.
        showProgressDialog()
        val string = findViewById<AppCompatEditText>(R.id.et_name).text.toString()
        val name = string.trim()
        val post = ArrayMap<String, Any>()
        post["circleId"] = circleId
        post["userId"] = userId
        post["title"] = name.ifEmpty { "管理员" }

        RequestHelper.doBaseRequest(this, 1, post, null, Urls.UPDATE_USER_ADMIN_TITLE, object: RequestHelper.OnDataBack<Boolean?>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                AppUtil.showShort("设置成功")
                EventBus.getDefault().post(EventBusNotice.FinishSearchCircleMemberActivity(""))
                finish()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }

            }

        })
    }

}
