/*
 * Shows the user's family members and lets them join, invite, remove or leave, with every change
 * made through server requests. Loading starts in onCreate and runs again in onRestart through
 * homeRelationDetail. A returned relation fills the list, the buttons and the title, and then
 * fetches the baby's name. A null relation starts a chain instead: fetch the identity options,
 * then the baby info, then show a popup, and then create the relation for the chosen identity,
 * which reloads the details. homeRelationBean, familyIdentifyList, babyName and popup carry state
 * between these asynchronous callbacks, and every request shows the progress dialog and dismisses
 * it in both outcomes.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.baoyz.swipemenulistview.SwipeMenuCreator
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.adapter.FamilyMemberAdapter
import com.ixtanex.kangarooread.read_book.entity.FamilyIdentifyBean
import com.ixtanex.kangarooread.read_book.entity.FamilyRelativesBean
import com.ixtanex.kangarooread.read_book.entity.HomeRelationBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.popup.ChooseFamilyIdentifyPopup
import kotlinx.android.synthetic.main.activity_add_family_member.*

class AddFamilyMemberActivity : CommonActivity() {

    // Null until homeRelationDetail gets data; isCreator, delRelation and the click handlers read
    // it.
    private var homeRelationBean: HomeRelationBean? = null
    private var popup: ChooseFamilyIdentifyPopup? = null
    // Filled by getConfigDetailInfo; the popup receives this same list and its click positions
    // index into it.
    internal val familyIdentifyList: MutableList<FamilyIdentifyBean> by lazy { ArrayList<FamilyIdentifyBean>() }
    // Stays empty until getBabyName succeeds; the invite click is ignored while it is empty.
    private var babyName = ""
    // One adapter is created lazily and reused; each reload clears its list and refills it.
    private val adapter: FamilyMemberAdapter by lazy { FamilyMemberAdapter(applicationContext) }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_family_member
    }

    override fun registerEventbus(): Boolean {
        return false

    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnClick()
        homeRelationDetail()
    }

    /**返回到此页面时会被调用*/
    override fun onRestart() {
        super.onRestart()
        // Reloads on return so the list and the buttons are rebuilt from fresh server data.
        homeRelationDetail()
    }

    private fun setOnClick() {
        bg_add_family_member.setOnClickListener(this)
        tv_exit.setOnClickListener(this)
    }

    private fun initList(relativesList: List<FamilyRelativesBean>) {
        // Only the family creator gets the swipe menu and its remove action; other users see the
        // list without it.
        if (isCreator()) {
            val creator = SwipeMenuCreator { menu ->
                if (menu.viewType > 0) {
                    if (!relativesList[menu.viewType].self) {
                        val deleteItem = SwipeMenuItem(applicationContext)
                        deleteItem.setBackground(R.color.color_eb4b37)
                        deleteItem.width = ConvertUtils.dp2px(80f)
                        deleteItem.title = "解除"
                        deleteItem.titleSize = 15
                        // -0x1 is the ARGB int 0xFFFFFFFF, opaque white.
                        deleteItem.titleColor = -0x1
                        menu.addMenuItem(deleteItem)
                        Logs.loge("debug", "type:" + menu.viewType)
                    }
                }
            }
            listView.setMenuCreator(creator)
            listView.setOnMenuItemClickListener { position, menu, index ->
                delRelation(relativesList[position].memberId)
                false
            }
        }
        listView.setDivider(ColorDrawable(Color.parseColor("#DEDEDE")))
        listView.setDividerHeight(ConvertUtils.dp2px(0.5f))
        // Clearing before adding makes repeated loads replace the rows instead of appending
        // duplicates.
        adapter.list.clear()
        adapter.list.addAll(relativesList)
        listView.setAdapter(adapter)
    }

    private fun isCreator(): Boolean {
        // A missing relation counts as not being the creator.
        return homeRelationBean?.creater ?: false
    }

    private fun showAddMemberView(show: Boolean) {
        group_add_family_member.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showExitMemberView(show: Boolean) {
        tv_exit.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setActionTitle(str: String?) {
        setTitle(str)
        setTitleImage(R.mipmap.ic_vip_family, ConvertUtils.dp2px(5f), Gravity.END)
    }

    private fun homeRelationDetail() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0,
                null, null,
                Urls.HOME_RELATION_DETAIL, object : RequestHelper.OnDataBack<HomeRelationBean> {
            override fun onData(pData: HomeRelationBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null result starts the join flow in getConfigDetailInfo instead of showing a
                // list.
                if (pData != null) {
                    homeRelationBean = pData
                    initList(pData.relativesList)
                    // Exactly one of the two controls is visible: creators get the add-member
                    // group and everyone else gets the exit button.
                    showAddMemberView(isCreator())
                    showExitMemberView(!isCreator())
                    setActionTitle(pData.title)
                    getBabyName()
                } else {
                    getConfigDetailInfo()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    //获取家庭身份标识json
    private fun getConfigDetailInfo() {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["queryType"] = 11

        RequestHelper.doBaseRequest(this, 0, params, null,
                Urls.CONFIG_DETAIL_INFO, object : RequestHelper.OnDataBack<TaskRuleBean> {
            override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    familyIdentifyList.clear()
                    // The previous options are replaced, not appended to, before the popup is
                    // built from this list.
                    familyIdentifyList.addAll(pData.roleStrList)
                    // Baby info is fetched only after the identities arrive, because the popup
                    // needs both the list and the baby's name.
                    getBabyInfo()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    private fun getBabyInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0,
                null, null,
                Urls.GET_BABY_INFO, object : RequestHelper.OnDataBack<BabyInfoBean> {
            override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    // Any earlier popup is dismissed before being replaced, so repeated loads do
                    // not stack windows.
                    popup?.dismiss()
                    popup = ChooseFamilyIdentifyPopup(this@AddFamilyMemberActivity, familyIdentifyList,
                            pData.name, object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            val bean = familyIdentifyList[position]
                            // The server receives the identity bean's id, not the list position.
                            createHomeRelation(bean.id)
                        }
                    })
                    popup?.showPopupWindow()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    private fun getBabyName() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0,
                null, null,
                Urls.GET_BABY_INFO, object : RequestHelper.OnDataBack<BabyInfoBean> {
            override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    // Only stored here; the invite click later passes it on.
                    babyName = pData.name
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    //创建家庭关系
    internal fun createHomeRelation(i: Int) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["identityId"] = i

        RequestHelper.doBaseRequest(this, 0, params, null,
                Urls.CREATE_HOME_RELATION, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Any non-null response, whatever its Boolean value, closes the popup and reloads
                // the details, which should now return a relation.
                if (pData != null) {
                    popup?.dismiss()
                    homeRelationDetail()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    private fun delRelation(memberId: Int) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        // Requires homeRelationBean to be loaded; the !! throws a NullPointerException otherwise.
        params["familyId"] = homeRelationBean!!.familyId
        params["memberId"] = memberId

        RequestHelper.doBaseRequest(this, 1, params, null,
                Urls.DEL_HOME_RELATION, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // The same request serves a creator removing someone and a member removing
                // themselves. A creator stays and reloads the list; a non-creator has left the
                // family, so the screen closes. pData is not checked.
                if (isCreator()) {
                    AppUtil.showShort("解除成功")
                    homeRelationDetail()
                } else {
                    AppUtil.showShort("退出成功")
                    finish()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.bg_add_family_member -> {
                // Both the family id and the baby's name are passed to the invite screen, so the
                // click does nothing until both loads have finished.
                if (homeRelationBean != null && babyName.isNotEmpty()) {
                    IntentHelper.showInviteFamilyMemberActivity(applicationContext,
                            homeRelationBean!!.familyId, babyName)
                }
            }

            R.id.tv_exit -> {
                // Removes the row marked as the current user, and does nothing if no such row
                // exists; homeRelationBean must already be loaded.
                homeRelationBean!!.relativesList
                        .find { it.self }?.let { delRelation(it.memberId) }
            }
        }
    }
}
