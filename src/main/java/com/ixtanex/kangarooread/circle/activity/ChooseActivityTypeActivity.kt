/*
 * Offers three image buttons that each open a different creation screen through IntentHelper,
 * forwarding the circle id this screen received in its "id" extra. It loads no data: the layout
 * supplies the buttons, and the base class supplies the transparent, immersive action bar with its
 * back button.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.utils.IntentHelper

class ChooseActivityTypeActivity : CommonActivity() {
    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_type
    }

    override fun getActionBarTitle(): String {
        return "活动管理"
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar() = true

    /**
     * Read once, on the first click; a missing extra yields 0, which is forwarded as is.
     */
    private val circleId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Each handler starts its screen from the application context rather than from this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatImageView>(R.id.iv_online).setOnClickListener {
                IntentHelper.showAddTopicActivity(applicationContext,circleId)
        }
        findViewById<AppCompatImageView>(R.id.iv_offline).setOnClickListener {
            IntentHelper.showCreateCircleActivityActivity(applicationContext,circleId)
        }
        findViewById<AppCompatImageView>(R.id.iv_online_activity).setOnClickListener {
            IntentHelper.showCreateOnlineActivityActivity(applicationContext,circleId)
        }
    }
}
