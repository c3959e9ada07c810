/*
 * Shows the pre-class preparation screen for one camp, whose id comes from the launching intent.
 * On create, it pushes the action bar and detail text below the status bar and logs a tracking
 * event. While resumed, a Tada animation loops on the tips icon. Clicks go through onClick: back
 * returns to the detail screen, and the join button checks login, then WeChat binding, before
 * opening the group mini program with the camp id.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.components.com.ixtanex.kangarooread.components.ScrollActionBar
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.BindWechatFragment
import com.lihang.ShadowLayout

class GetPrepareActivity : SimpleActivity() {

    /**
     * Reads the "id" extra, or 0 when it is absent. It is only read when the join link is built.
     */
    private val campId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<ActionBar>(R.id.actionbar))
        // The top margin is the status bar height plus 44dp. For example, a 72px status bar at
        // density 3 gives 72 + 132 = 204px.
        AppUtil.setViewMarginTop(findViewById<TextView>(R.id.tv_detail), BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44f))

        findViewById<ScrollActionBar>(R.id.scroll_actionbar).addScrollListener {
        }

        setOnClick()

        track(24, "课前准备", "")

    }

    private fun setOnClick() {
        findViewById<ShadowLayout>(R.id.sl_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener(this)
    }

    private fun startYoYoAnimator() {
        // Each cycle lasts 2500ms and repeats until stopped. The handle is kept in rope so onPause
        // can stop it.
        rope = YoYo.with(Techniques.Tada)
                .duration(2500)
                .repeat(YoYo.INFINITE)
                .playOn(findViewById<AppCompatImageView>(R.id.iv_tips))
    }

    /**
     * Null until the first onResume. Each resume replaces it with a fresh animation.
     */
    private var rope: YoYo.YoYoString? = null
    override fun onPause() {
        super.onPause()
        // Stopping here keeps the animation started in onResume from running while the screen is
        // not in front.
        rope?.stop()
    }

    override fun onResume() {
        super.onResume()
        startYoYoAnimator()
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_get_prepare
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_back -> {
                //返回详情页
                track(26, "返回课程","")
                // Finishes the activities above GetDetailActivity but keeps it, with no exit
                // animation.
                ActivityUtils.finishToActivity(GetDetailActivity::class.java, false, false)
            }
            R.id.sl_btn -> {
                // 跳转微信入群
                if(BaseApplication.getInstance().isLogin()) {
                    // user_2 is read only after the login check has passed. An unbound account
                    // gets the binding dialog instead of the group link.
                    if(!BaseApplication.getInstance().user_2.accountVo.hasBindWechat()){
                        track(27, "绑定微信","")
                        BindWechatFragment.newInstance().show(supportFragmentManager,"")
                    } else {
                        track(25, "立即进群","")
                        // The camp id becomes the id query parameter of the mini program page
                        // path.
                        IntentHelper.showMiniProgram("YOUR_WECHAT_APP_ID", "YOUR_MINI_PROGRAM_ID", "/subPkg/extend/pages/keep-add-group/index?id=$campId")
                    }
                } else {
                    // This branch logs no tracking event.
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
        }
    }

}
