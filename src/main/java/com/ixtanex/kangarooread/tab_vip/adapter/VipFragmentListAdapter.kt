/*
 * Builds the VIP page as a multi-type list: each ListBean's type selects a layout registered in
 * init, and convert fills it by switching on the holder's view type. Section rows host nested
 * RecyclerViews whose child adapters are rebuilt on each bind from capped slices of the row's
 * data. Buttons registered through addOnClickListener report to the adapter's child-click
 * listener. Two flags persist across binds: initedBanner limits the top carousel to a single
 * setup, and showReceiveBagPopup is read whenever the bag row binds.
 */
package com.ixtanex.kangarooread.tab_vip.adapter

import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.TrackConfirmSucRecommendBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.components.BagDetailView
import com.ixtanex.kangarooread.components.banner.CustomBanner
import com.ixtanex.kangarooread.tab_vip.entity.ListBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.banner_imageloader.FrescoBannerImageLoaderV2
import com.ixtanex.kangarooread.utils.banner_imageloader.VipMainViewLoader
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.youth.banner.BannerConfig

class VipFragmentListAdapter(private val listener: BagDetailView.OnBagDetailClickListener): BaseMultiItemQuickAdapter<ListBean, BaseViewHolder>(arrayListOf()) {

    /**
     * Once true, TYPE_BANNER binds skip all carousel setup, so the images and clicks come from the
     * first bound memberBannerVos for the life of this adapter.
     */
    private var initedBanner = false
    /**
     * Copied into the bag detail view on each bind of that row, so a change shows only after the
     * row rebinds.
     */
    var showReceiveBagPopup = false

    init {
        addItemType(ListBean.TYPE_BANNER, R.layout.item_vip_list_banner)
        addItemType(ListBean.TYPE_ACCOMPANY, R.layout.item_vip_list_accompany)
        addItemType(ListBean.TYPE_BAG_DETAIL, R.layout.item_vip_list_bag_detail)
        addItemType(ListBean.TYPE_COURSE_LIST, R.layout.item_vip_list_courses)
        addItemType(ListBean.TYPE_TALK_SHOW, R.layout.item_vip_list_talk_show)
        addItemType(ListBean.TYPE_BANNER_VIEW, R.layout.item_vip_list_banner_view)
        // Whole-row taps act only on talk-show rows, opening detail with that show's campId and 2;
        // other row types rely on child-view clicks.
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as ListBean
            if (bean.type == ListBean.TYPE_TALK_SHOW) {
                IntentHelper.showGetDetailActivity(mContext, bean.talkShowVo.campId, 2)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ListBean?) {
        item?.apply {
            when (helper.itemViewType) {
                ListBean.TYPE_TALK_SHOW -> {
                    helper.getView<SimpleDraweeView>(R.id.sd_head).setImageURI(item.talkShowVo.avatar)
                    helper.getView<SimpleDraweeView>(R.id.sd_cover_img).setImageURI(item.talkShowVo.coverImage)
                    // rl_top is visible only when showAppointmentBtn is true. The time is
                    // formatted as year-month-day hours:minutes, and btn_appointment taps go to
                    // the child-click listener.
                    helper.setGone(R.id.rl_top, item.talkShowVo.showAppointmentBtn)
                            .setText(R.id.tv_talk_show_title, item.talkShowVo.title)
                            .setText(R.id.tv_nickname, item.talkShowVo.author)
                            .setText(R.id.tv_talk_show_time, DateUtils.getDate2String(item.talkShowVo.time, "yyyy-MM-dd HH:mm"))
                            .addOnClickListener(R.id.btn_appointment)
                }
                ListBean.TYPE_BANNER_VIEW -> {
                    // Unlike TYPE_BANNER, this carousel is reconfigured and restarted on every
                    // bind, so new memberBannerEnterVos always reach it.
                    helper.getView<CustomBanner>(R.id.banner).run {
                        setDelayTime(3000)
                        setImageLoader(VipMainViewLoader())
                        setBannerStyle(BannerConfig.NOT_INDICATOR)
                        setOnBannerListener { position ->
                            //根据redirectType做跳转判断
                            if(item.memberBannerEnterVos[position].redirectType != 25 && !BaseApplication.getInstance().isLogin){
                                IntentHelper.showLoginActivity(mContext)
                            }else{
                                IntentHelper.jumpRedirectUrl(mContext, item.memberBannerEnterVos[position].redirectType, item.memberBannerEnterVos[position].redirectUrl, item.memberBannerEnterVos[position].source)
                                TrackingData.getInstance().dataTrackingStorage(mContext.applicationContext, TrackingData.getInstance().memberBannerEnter,"",JSON.toJSONString(TrackConfirmSucRecommendBean(item.memberBannerEnterVos[position].redirectType.toString(), item.memberBannerEnterVos[position].redirectUrl)))
                            }
                        }
                        // The offscreen limit equals the entry count, so with 4 entries all 4
                        // pages stay created.
                        setOffscreenPageLimit(item.memberBannerEnterVos.size)
                        setImages(item.memberBannerEnterVos).start()
                    }
                }
                ListBean.TYPE_BANNER -> {
                    if (!initedBanner) {
                        helper.getView<CustomBanner>(R.id.banner).run {
                            setDelayTime(3000)
                            setImageLoader(FrescoBannerImageLoaderV2(Color.parseColor("#FFF6F6F6")))
                            setOnBannerListener { position ->
                                //根据redirectType做跳转判断
                                if(item.memberBannerVos[position].redirectType != 25 && !BaseApplication.getInstance().isLogin){
                                    IntentHelper.showLoginActivity(mContext)
                                }else{
                                    IntentHelper.jumpRedirectUrl(mContext, item.memberBannerVos[position].redirectType, item.memberBannerVos[position].redirectUrl, item.memberBannerVos[position].source)
                                }
                            }
                            initedBanner = true
                            setOffscreenPageLimit(item.memberBannerVos.size)
                            setImages(item.memberBannerVos).start()
                        }
                    }
                }
                ListBean.TYPE_COURSE_LIST -> {
                    helper.getView<RecyclerView>(R.id.rv_big_vip_course).run {
                        // The layout manager and decoration are added only when missing, so a
                        // recycled holder does not stack a second decoration; the child adapter is
                        // replaced on every bind.
                        if (layoutManager == null)
                            layoutManager = GridLayoutManager(mContext, 2)
                        if (itemDecorationCount== 0)
                            addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10F), 2, false))
                        // Only the first two recent campaigns show: 5 items become 2, and an empty
                        // list gives no cells and hides the group below.
                        adapter = RecentCourseAdapter(item.recentStudyCampaign.take(2).toMutableList())
                    }
                    helper.getView<RecyclerView>(R.id.rv_vip_course).run {
                        if (layoutManager == null)
                            layoutManager = LinearLayoutManager(mContext)
                        if (itemDecorationCount == 0)
                            addItemDecoration(LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(16F), 0, 0))
                        // At most three member-only courses are listed; with none, the list and
                        // its show-more icon are hidden below.
                        adapter = VipCourseAdapter(item.onlyMemberStudy.take(3).toMutableList())
                    }
                    // group_top_course needs at least one recent course, and the more icon and
                    // course list need at least one member-only course.
                    helper.addOnClickListener(R.id.btn_more_recent_course)
                            .addOnClickListener(R.id.iv_show_more_vip_courses)
                            .setGone(R.id.group_top_course, item.recentStudyCampaign.isNotEmpty())
                            .setGone(R.id.iv_show_more_vip_courses, item.onlyMemberStudy.isNotEmpty())
                            .setGone(R.id.rv_vip_course, item.onlyMemberStudy.isNotEmpty())
                }
                ListBean.TYPE_ACCOMPANY -> {
                    helper.getView<RecyclerView>(R.id.rv_accompany).run {
                        if (layoutManager == null)
                            layoutManager = GridLayoutManager(mContext, 2)
                        if (itemDecorationCount == 0)
                            addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10F), 2, false))
                        // At most the first two accompany posts are shown in the two-column grid.
                        adapter = AccompanyAdapter(item.accompanyVo.accompanyPostList.take(2).toMutableList())
                    }
                    // Device views follow two flags. showDevice true with bindDevice true shows
                    // the kangaroo group and hides the bind button. showDevice true with
                    // bindDevice false does the reverse. showDevice false hides the group, button,
                    // line and layout alike. The device nickname is set either way.
                    helper.addOnClickListener(R.id.btn_clockin)
                            .addOnClickListener(R.id.tv_show_more_accompany)
                            .addOnClickListener(R.id.btn_kangaroo)
                            .addOnClickListener(R.id.btn_bind_device)
                            .setGone(R.id.group_kangaroo_layout, item.accompanyVo.showDevice && item.accompanyVo.bindDevice)
                            .setGone(R.id.btn_bind_device, item.accompanyVo.showDevice && !item.accompanyVo.bindDevice)
                            .setGone(R.id.kangaroo_line, item.accompanyVo.showDevice)
                            .setGone(R.id.kangaroo_layout, item.accompanyVo.showDevice)
                            .setText(R.id.tv_kangaroo_name,item.accompanyVo.deviceNickname)
                }
                ListBean.TYPE_BAG_DETAIL -> {
                    helper.getView<BagDetailView>(R.id.bag_detail).run {
                        // The listener is attached only once per view, on its first bind.
                        if (getOnBagDetailClickListener() == null)
                            setOnBagDetailClickListener(listener)
                        // The label selects the adapter's flag rather than any like-named member
                        // of the BagDetailView receiver.
                        setShowReceiveBagPopup(this@VipFragmentListAdapter.showReceiveBagPopup)
                        setData(item.memberCenterBagDetail)
                    }
                    // Wish list, book wall and book repository taps go to the adapter's
                    // child-click listener, not to the bag detail listener.
                    helper.addOnClickListener(R.id.btn_wish_list)
                            .addOnClickListener(R.id.btn_book_wall)
                            .addOnClickListener(R.id.btn_book_repository)
                }
            }
        }
    }
}
