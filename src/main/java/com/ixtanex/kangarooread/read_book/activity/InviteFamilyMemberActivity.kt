/*
 * Lets the user share a family invitation to WeChat. Tapping the button builds a share whose path
 * carries this family's id, taken from the "id" extra, and the logged-in user's id as shareId.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.os.Bundle
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import java.lang.ref.WeakReference

class InviteFamilyMemberActivity: CommonActivity() {

    /**
     * A missing extra gives 0, which then goes into the shared path as is.
     */
    private val familyId by lazy {
        intent.getIntExtra("id", 0)
    }
    private val babyName by lazy {
        intent.getStringExtra("name") ?: ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "邀请"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_family_member
    }

    override fun isImmerse(): Boolean {
       return false
    }

    override fun showActionBar(): Boolean {
       return true
    }

    override fun showBackBtn(): Boolean {
       return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.btn).setOnClickListener {
            val builder = Share2WX.Builder()
            // Held through a WeakReference so the share builder does not keep this activity alive.
            builder.mActivity = WeakReference(this@InviteFamilyMemberActivity)
            builder.thumb = "https://cdn.example/resource/family_share.png"
            builder.title = "来好奇说绘本，和我一起记录与孩子的陪伴时光吧～"
            builder.description = ""
            // Reads the user from the application singleton when the button is tapped, so a user
            // must be set by then.
            builder.path = "/subPkg/extend/pages/invite-join-family/index?familyId=${familyId}&shareId=${BaseApplication.getInstance().user.id}"
            builder.build().share()
        }
    }

}
