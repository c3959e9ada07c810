/*
 * First step of activating a subscription card. The button sends the card id from the "id" extra
 * to the server. On success, the screen posts a card-list refresh and opens step two for the same
 * card. It stays open until a FinishActivateActivity event arrives and closes it, which is why it
 * registers on the event bus.
 */
package com.ixtanex.kangarooread.activate_card.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 激活订阅卡 第一步：确认激活，激活后进入第二步完善宝宝信息
 */
class ActivateStep1Activity : CommonActivity() {
    /**
     * Defaults to 0 when the extra is absent, and that 0 is sent to the server as it is.
     */
    private val cardId by lazy { intent.getIntExtra("id", 0) } //待激活的卡id

    override fun getLayoutId() = R.layout.activity_activate_step1

    override fun getActionBarTitle() = "激活订阅卡"

    override fun getActionBarBackgroundColor() = 0

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun isImmerse() = true

    /**
     * Must be true, or the subscriber below never receives the close event.
     */
    override fun registerEventbus() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.btn_activate).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.btn_activate) {
            activateCard()
        }
    }

    /**
     * 激活卡，成功后卡列表刷新
     */
    private fun activateCard() {
        val map = ArrayMap<String, Any>()
        map["cardId"] = cardId
        showProgressDialog()
        // The dialog shown before the request is dismissed on both paths, success and failure.
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ACTIVATE_CARD,
            object : RequestHelper.OnDataBack<JSONObject> {
                override fun onData(pData: JSONObject?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Lets every screen that lists the user's cards reload them now that this
                    // card's state has changed.
                    EventBus.getDefault().post(EventBusNotice.RefreshAllMyCard(""))
                    // This screen does not finish here. It is closed later by the
                    // FinishActivateActivity event.
                    IntentHelper.showActivateStep2Activity(applicationContext, cardId)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // On failure the user stays on this screen and can press the button again. A
                    // null status shows nothing.
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishActivateActivity(params: EventBusNotice.FinishActivateActivity) {
        finish()
    }
}
