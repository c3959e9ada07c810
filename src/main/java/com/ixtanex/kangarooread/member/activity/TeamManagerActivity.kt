/*
 * Shows the signed-in user's team summary through two chained requests. onCreate asks for the user
 * info, which is stored app-wide. The group info is then requested. setView runs only when both
 * requests return non-null data. It fills the counts, shows rows according to the user's role and
 * makes each row open a follow-up screen. The progress dialog opened before the first request is
 * closed either when the first request fails or when the second one answers.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.entity.GroupInfoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper

class TeamManagerActivity : CommonActivity() {
    override fun getActionBarBackgroundColor() = 0


    override fun isImmerse() =true

    override fun getLayoutId() = R.layout.activity_team_manager


    override fun showActionBar()=true

    override fun showBackBtn()=true
    override fun getActionBarTitle()="团队管理"

    override fun registerEventbus() = false

    /**
     * Starts the load chain after base setup. Nothing is cached here, so every creation of the
     * screen requests both the user info and the group info again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getUserInfo()
    }

    /**
     * Fills every row from one GroupInfoBean, with the user's role deciding visibility and look.
     * The fenhui row needs a role above 3 and the tuiguangren row a role above 2. So a role-4 user
     * sees both rows, role 3 sees only the tuiguangren row, and role 2 or lower sees neither.
     */
    private fun setView(pData: GroupInfoBean, userBean: UserBean) {
        findViewById<LinearLayout>(R.id.ll_my_fenhui).visibility=if (userBean.role>3)View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_my_fenhui_count).text = pData.branchItem.itemCount.toString()
        findViewById<TextView>(R.id.tv_my_fenhui_des).text = "分会团队：推广人" + pData.branchItem.managerCount + "   会员" + pData.branchItem.userCount

        // Each detail row passes its own code to the detail screen: 3 here, 2 for the tuiguangren
        // row and 4 for the same-level row.
        findViewById<LinearLayout>(R.id.ll_my_fenhui).setOnClickListener { IntentHelper.showTeamManagerDetailActivity(applicationContext, 3) }

        findViewById<LinearLayout>(R.id.ll_my_tuiguangren).visibility=if (userBean.role>2) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_my_tuiguangren_count).text = pData.managerItem.itemCount.toString()
        findViewById<TextView>(R.id.tv_my_tuiguangren_des).text = "推广人团队：会员" + pData.managerItem.userCount
        findViewById<LinearLayout>(R.id.ll_my_tuiguangren).setOnClickListener {
            IntentHelper.showTeamManagerDetailActivity(applicationContext, 2)
        }

        // The member row has no role check, so it is always shown, and it opens the VIP manager
        // screen instead of the detail screen.
        findViewById<TextView>(R.id.tv_my_huiyuan_count).text = pData.userItem.itemCount.toString()
        findViewById<LinearLayout>(R.id.ll_my_huiyuan).setOnClickListener { IntentHelper.showVipManagerActivity(applicationContext) }

        // Background, icon and title of the same-level card all branch on role 4, 3, 2 and
        // anything else. Resource numbers do not follow role numbers: role 3 gets background 1 and
        // icon 2, while role 2 gets background 2 and icon 1.
        findViewById<LinearLayout>(R.id.ll_my_same_level).setBackgroundResource(when {
             userBean.role == 4 -> R.drawable.team_manager_bg_4
              userBean.role == 3 -> R.drawable.team_manager_bg_1
              userBean.role == 2 -> R.drawable.team_manager_bg_2
            else -> R.drawable.team_manager_bg_3
        })
        findViewById<AppCompatImageView>(R.id.iv_my_same_level_icon).setImageResource(
                when {
                    userBean.role == 4 -> R.mipmap.group_manage_icon_4
                     userBean.role == 3 -> R.mipmap.group_manage_icon_2
                     userBean.role == 2 -> R.mipmap.group_manage_icon_1
                    else  -> R.mipmap.group_manage_icon_3
                })
        findViewById<TextView>(R.id.tv_my_same_level_name).text = when {
            userBean.role == 4 -> "服务中心"
             userBean.role == 3 -> "阅读分会"
              userBean.role == 2 -> "推广人"
            else  -> "会员"
        }
        findViewById<TextView>(R.id.tv_my_same_level_count).text = pData.equalItem.itemCount.toString()
        findViewById<LinearLayout>(R.id.ll_my_same_level).setOnClickListener { IntentHelper.showTeamManagerDetailActivity(applicationContext, 4) }

        findViewById<TextView>(R.id.tv_my_orders_count).text = pData.campaignOrderItem.itemCount.toString()
        findViewById<LinearLayout>(R.id.ll_my_orders).setOnClickListener { IntentHelper.showGetListActivity(applicationContext) }

    }

    /**
     * A non-null user is saved to the application before the group request starts. Only the
     * failure branch closes the dialog here, and the server message is shown only when a status
     * object came back.
     */
    private fun getUserInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_INFO, object : RequestHelper.OnDataBack<UserBean> {
            override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    BaseApplication.getInstance().setUser(pData)
                    myGroupInfo(pData)
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }


        })
    }

    /**
     * Second step of the chain. The UserBean from the first step is carried in, so setView can
     * read its role next to the group data. The dialog is dismissed before any view work, on both
     * success and failure.
     */
    private fun myGroupInfo(pData: UserBean) {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.MY_GROUP_INFO, object : RequestHelper.OnDataBack<GroupInfoBean> {
            // The result is named pData1, so the outer pData still refers to the user handed to
            // setView.
            override fun onData(pData1: GroupInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData1 != null) {
                    setView(pData1,pData)
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
}
