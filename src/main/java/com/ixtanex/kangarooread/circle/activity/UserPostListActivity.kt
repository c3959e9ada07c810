/*
 * Hosts a single UserHomeV2Fragment for one user, built from the intent's "id", "TYPE" and "time"
 * extras (each defaults to 0). The action-bar title shows the timestamp as a month when the type
 * is 2, and as a year otherwise.
 */
package com.ixtanex.kangarooread.circle.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleFragmentActivity
import com.ixtanex.kangarooread.circle.fragment.UserHomeV2Fragment
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.utils.date.DateUtils

class UserPostListActivity : SimpleFragmentActivity() {

    @get:JvmName("userIdExtra") private val userId by lazy { intent.getIntExtra("id", 0) }
    private val type by lazy { intent.getIntExtra("TYPE", 0) }
    private val timestamp by lazy { intent.getLongExtra("time", 0L) }

    override fun setFragments(): List<Fragment> {
        return mutableListOf<Fragment>(UserHomeV2Fragment.newInstance(userId, type, timestamp))
    }

    override fun setShowIndex(): Int {
        return 0
    }

    override fun onNavigationClick(index: Int) {

    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setContainerId(): Int {
        return findViewById<FrameLayout>(R.id.content).id
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_post_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is formatted from timestamp with pattern "MM月" when type is 2 and "yyyy年" for
        // any other type. A missing "time" extra formats as epoch 0.
        findViewById<ActionBar>(R.id.actionbar).setTitleText(if (type == 2) DateUtils.getDate2String(timestamp, "MM月") else DateUtils.getDate2String(timestamp, "yyyy年"))
    }

}
