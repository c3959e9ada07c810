/*
 * Closing page of card activation or renewal. SOURCE 1 picks the renewal wording and any other
 * value the activation wording. On creation it posts FinishActivateActivity, which closes both
 * activation steps, and a card-list refresh. Its button opens the main screen.
 */
package com.ixtanex.kangarooread.activate_card.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.EventBus

/**
 * 激活成功页  SOURCE 0:激活  1:续卡
 */
class ActivateSuccessActivity : CommonActivity() {
    /**
     * A missing extra reads as 0 and so shows the activation text.
     */
    private val source by lazy { intent.getIntExtra("SOURCE", 0) }

    override fun getLayoutId() = R.layout.activity_activate_success

    override fun getActionBarTitle() = if (source == 1) "续卡成功" else "激活成功"

    override fun getActionBarBackgroundColor() = 0

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun isImmerse() = true

    /**
     * False, so this page does not close itself on the FinishActivateActivity event it posts.
     */
    override fun registerEventbus() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = if (source == 1) "续卡成功" else "激活成功"
        findViewById<TextView>(R.id.tv_content).text =
            if (source == 1) "续卡已生效，服务期已顺延" else "订阅卡已激活，快去挑选第一个书袋吧"
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
        // 关闭激活流程的页面，并刷新我的卡
        EventBus.getDefault().post(EventBusNotice.FinishActivateActivity(""))
        EventBus.getDefault().post(EventBusNotice.RefreshAllMyCard(""))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.btn) {
            //会员页
            IntentHelper.showMainActivity(applicationContext, 1)
            finish()
        }
    }
}
