/*
 * Lets the user switch the stored "HOST" preference between 0 and 1. Each choice ends the current
 * session first: it clears the in-memory user, tells subscribers to hide the new-user activity and
 * treat the user as logged out, logs out of Unicorn, removes the JPush alias, refreshes both talk
 * lists and then closes the screen. The two handlers differ only in the value written.
 */
package com.ixtanex.kangarooread

import android.os.Bundle

import cn.jpush.android.api.JPushInterface

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.qiyukf.unicorn.api.Unicorn

import kotlinx.android.synthetic.main.activity_change_environment.*

import org.greenrobot.eventbus.EventBus

class ChangeEnvironment : CommonActivity() {
    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_1.setOnClickListener {
            // The index is written before the logout notices are posted, so subscribers that react
            // to them can already read the new value.
            SpUtils.putInt(this, "HOST", 0)
            BaseApplication.getInstance().setUser(null)
            EventBus.getDefault().post(EventBusNotice.HideNewUserActive(""))
            EventBus.getDefault().post(EventBusNotice.LogoutSuccess(""))
            Unicorn.logout()
            // The 1 is JPush's sequence number, which is echoed back in the result callback to
            // match this request.
            JPushInterface.deleteAlias(applicationContext, 1);
            // Lists of type 0 and 1 are both refreshed so neither keeps data from the previous
            // session.
            EventBus.getDefault().post(EventBusNotice.RefreshTalkList("",0))
            EventBus.getDefault().post(EventBusNotice.RefreshTalkList("",1))
            finish()
        }

        tv_2.setOnClickListener {
            SpUtils.putInt(this, "HOST", 1)
            BaseApplication.getInstance().setUser(null)
            EventBus.getDefault().post(EventBusNotice.HideNewUserActive(""))
            EventBus.getDefault().post(EventBusNotice.LogoutSuccess(""))
            Unicorn.logout()
            JPushInterface.deleteAlias(applicationContext, 1);
            EventBus.getDefault().post(EventBusNotice.RefreshTalkList("",0))
            EventBus.getDefault().post(EventBusNotice.RefreshTalkList("",1))
            finish()
        }
    }
    override fun getActionBarBackgroundColor(): Int {
        // 0 as a colour int is fully transparent.
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }
    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_environment
    }

    override fun registerEventbus(): Boolean {
        // No @Subscribe methods exist here, so registration is off.
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }
}
