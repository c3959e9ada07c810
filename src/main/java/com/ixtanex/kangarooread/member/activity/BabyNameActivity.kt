/*
 * Lets the user type a baby's nickname and save it to the server, prefilling the field from the
 * "name" intent extra. The save button checks the text and then calls either the update path, when
 * a nonzero "id" extra is present, or the add path. Both paths show a progress dialog and send the
 * name through RequestHelper. On success, both open the same confirmation dialog, whose OK button
 * broadcasts the current name over EventBus so other screens can sync it.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.text.Editable
import android.util.ArrayMap

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import kotlinx.android.synthetic.main.activity_baby_name.*

import org.greenrobot.eventbus.EventBus

class BabyNameActivity : CommonActivity() {

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "宝宝小名"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_baby_name
    }

    /**
     * This screen only posts to EventBus and never subscribes, so it has no need to register.
     */
    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "name" extra leaves the field empty.
        et_name.setText(Editable.Factory.getInstance().newEditable(intent.getStringExtra("name") ?: ""))
        tv_save.setOnClickListener {
            // Only an exactly empty string is rejected, so a name of only spaces such as " "
            // passes and is sent.
            if(et_name.text.toString()!="") {
                // 1：修改；0：添加
                if(intent.getIntExtra("id", 0) != 0) {
                    updateBabyInfo()
                } else {
                    addBabyInfo()
                }
            } else {
                AppUtil.showShort("请输入宝宝小名")
            }
        }
    }


    /**
     * 修改宝宝信息
     */
    private fun updateBabyInfo() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["id"] = intent.getIntExtra("id", 0)
        // This repeats the check made before the call, so from the save button the request is
        // always sent.
        if (et_name.text.toString() != "") {
            map["name"] = et_name.text.toString()
            // The Boolean result is ignored, so any successful response opens the confirmation
            // dialog.
            RequestHelper.doBaseRequest(this, 1, map, null, Urls.UPDATE_BABY_INFO, object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    showDialog()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // With a null status, only the progress dialog is dismissed and no message
                    // appears.
                    resultStatus?.run {
                        AppUtil.showShort(this.message)
                    }
                }
            })
        }
    }

    private fun addBabyInfo() {
        showProgressDialog()
        // Adding sends only "name", with no "id", unlike the update request.
        val map = ArrayMap<String, Any>()

        if (et_name.text.toString() != "") {
            map["name"] = et_name.text.toString()
        }
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ADD_BABY_INFO, object : RequestHelper.OnDataBack<BabyInfoBean> {
            // The returned BabyInfoBean is not read; success just opens the same dialog as an
            // update.
            override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                showDialog()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.run {
                    AppUtil.showShort(this.message)
                }
            }
        })
    }

    /**
     * Both add and update use this dialog, so its title is the same for either outcome.
     */
    private fun showDialog() {
        val dialog = DialogContent().apply {
            title = "修改成功"
            content = ""
            showCancelBtn = false
            ok = "知道了"
        }
        val commonDeleteDialogFragmentV2 = CommonDialogFragment.newInstance(dialog)
        commonDeleteDialogFragmentV2.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                // The name is read from the field when OK is tapped, not when it was saved, and
                // the first event argument is always an empty string.
                EventBus.getDefault().post(EventBusNotice.SyncBabyName("", et_name.text.toString()))
            }

            // Never reached from the UI, since showCancelBtn is false.
            override fun onClickCancel() {
                // do nothing
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }
}
