/*
 * Builds a camp school screen with an auto-playing banner and a row of tabs that switch a
 * ViewPager2 of IxtanexCollegeFragment pages. onCreate sets up the tab RecyclerView, then requests
 * the tag list and the banner list separately. When the tags arrive they become the adapter data,
 * and one fragment per tag is created in the same order, so a tab's adapter position is also its
 * page index. currentTabIndex is the shared state: the adapter styles the matching tab, and
 * setCurrentTab moves the pager and redraws all tabs.
 */
package com.ixtanex.kangarooread.course.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.course.entity.CourseBannerBean
import com.ixtanex.kangarooread.course.fragment.IxtanexCollegeFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.banner_imageloader.BannerImageLoader
import com.ixtanex.kangarooread.utils.decoration.HorizonItemDecoration
import kotlinx.android.synthetic.main.activity_ixtanex_college.*

class IxtanexCollegeActivity : CommonActivity() {
    // Index of both the selected tab and the visible page; it starts at 0, which matches the
    // pager's default first page.
    private var currentTabIndex = 0
    // Filled by setFragments in tag order and read by position in the pager adapter.
    private val fragments = mutableListOf<Fragment>()
    private val adapter by lazy {
        object : CommonAdapter<CourseBannerBean>(R.layout.item_tab, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: CourseBannerBean?) {
                // The selected tab is drawn darker, larger (18 sp versus 15 sp) and fake bold.
                // Every other tab gets the lighter color, the smaller size and normal weight, so
                // rebinding after a change clears the old highlight.
                item?.let { bean ->
                    helper.setText(R.id.tv_tab_name, bean.name)
                            .setTextColor(R.id.tv_tab_name, if (helper.adapterPosition == currentTabIndex)
                                Color.parseColor("#333333") else Color.parseColor("#666666"))
                    val tv: TextView = helper.getView(R.id.tv_tab_name)
                    tv.textSize = if (helper.adapterPosition == currentTabIndex) 18f else 15f
                    tv.paint.isFakeBoldText = helper.adapterPosition == currentTabIndex
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRecyclerView()
        getCampSchoolTagList()
        getBannerList()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ixtanex_college
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "骑鲸大本营"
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

    @SuppressLint("NotifyDataSetChanged")
    private fun getCampSchoolTagList() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_CAMP_SCHOOL_TAG_LIST
                , object : RequestHelper.OnDataBack<MutableList<CourseBannerBean>> {
            override fun onData(pData: MutableList<CourseBannerBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    // The pager is built only after the tag data is in place, because setFragments
                    // reads adapter.data. A failed or null response leaves the pager without an
                    // adapter.
                    adapter.setNewData(it)
                    initViewPager()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun getBannerList() {
        val map = ArrayMap<String, Any>()
        map["queryType"] = 2

        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_PUSH_CAMP_LIST
                , object : RequestHelper.OnDataBack<MutableList<CourseBannerBean>> {
            override fun onData(pData: MutableList<CourseBannerBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    initBanner(it)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initBanner(bannerList: MutableList<CourseBannerBean>) {
        // Pages advance every 3000 ms. The offscreen limit equals the banner count, so every
        // banner page is kept loaded.
        banner.setDelayTime(3000)
        banner.setImageLoader(BannerImageLoader())
        banner.setOffscreenPageLimit(bannerList.size)
        banner.setOnBannerListener { position ->
            if (BaseApplication.getInstance().isLogin()) {
                if (bannerList[position].courseType == 1) {
                    IntentHelper.showGetDetailActivity(applicationContext, bannerList[position].content.toInt(), 2)
                } else {
                    IntentHelper.show2680GetDetailActivity(applicationContext, bannerList[position].content.toInt(), 2)
                }
            } else {
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
        banner.setImages(bannerList).start()
    }

    private fun initRecyclerView() {
        rv_tab.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        // 30 dp is converted to pixels and passed as the spacing to HorizonItemDecoration.
        rv_tab.addItemDecoration(HorizonItemDecoration(ConvertUtils.dp2px(30f)))
        rv_tab.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            if (position != currentTabIndex) {
                setCurrentTab(position)
            }
        }
    }

    private fun setFragments(list: List<CourseBannerBean>) {
        for (index in list.indices) {
            fragments.add(IxtanexCollegeFragment.newInstance(list[index].id))
        }
    }

    private fun initViewPager() {
        setFragments(adapter.data)
        // Swiping is turned off, so the page changes only through tab taps that call
        // setCurrentTab.
        view_pager.isUserInputEnabled = false
        view_pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        // Keeps up to two pages on each side of the visible one alive.
        view_pager.offscreenPageLimit = 2
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setCurrentTab(position: Int) {
        // The index is updated before notifyDataSetChanged, so convert sees the new selection when
        // rebinding. All rows are rebound because both the old tab and the new tab change style.
        currentTabIndex = position
        view_pager.currentItem = position
        adapter.notifyDataSetChanged()
    }
}
