/*
 * Shows a topic square screen: a swipeable banner of recommended topics sits above a paged list of
 * all topics. On creation it fetches the recommended list first. Only when that succeeds does it
 * build the banner header and request the first page of all topics. `pageNum` is shared between
 * refresh, load-more and the response callbacks. Page 1 replaces the list data and later pages
 * append to it. Banner indicator dots are created in the same order as the banner fragments, so a
 * dot's child index matches its page.
 */
package com.ixtanex.kangarooread.home.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.home.entity.TopicBean
import com.ixtanex.kangarooread.home.fragment.TopicBannerFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class TopicSquareActivity : BaseListActivity() {

    /**
     * One lazily built adapter holds both the banner header and the topic rows. Each row shows the
     * title and attendee count, and tapping it opens the topic detail with the id as a string and
     * 0.
     */
    private val adapter:CommonAdapter<TopicBean>by lazy {
        object : CommonAdapter<TopicBean>(R.layout.item_topic_all, mutableListOf<TopicBean>()) {
            override fun convert(helper: BaseViewHolder, item: TopicBean?) {
                item?.let { bean ->
                    helper.setText(R.id.tv_title, bean.title)
                        .setText(R.id.tv_discuss_count, "${bean.attendCount}人正在讨论")
                    helper.setOnClickListener(R.id.ll_topic_item) {
                        IntentHelper.showTopicDetailActivity(this@TopicSquareActivity, bean.topicId.toString(), 0)
                    }
                }
            }
        }
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    override fun getActionBarTitle(): String =  "好奇话题广场"


    override fun showActionBar() = true

    override fun showBackBtn() = true
    override fun isImmerse() = true

    override fun registerEventbus()= false

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter() = adapter

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Resetting to 1 makes the response replace the list instead of appending.
        pageNum=1
        topicSquareAll()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page is advanced before the request; `onFail` steps it back if the load fails.
        pageNum++
        topicSquareAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableOverScrollDrag(false)
        // Pull-to-refresh is switched off, so the list is filled from the recommended-list
        // callback and load-more.
        setEnableRefresh(false)
        topicSquareRecommendList()

    }

    /**
     * Builds the banner header from the recommended topics. An empty list still adds a header,
     * just with no pages and no dots.
     */
    private fun setHeader(datas: MutableList<TopicBean>) {
        val fragments:MutableList<TopicBannerFragment> = mutableListOf()
        val headrView=LayoutInflater.from(this).inflate(R.layout.item_topic_square_header,null)
        val vpTopic=headrView.findViewById(R.id.vpTopic) as ViewPager
        val layoutParams=vpTopic.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width= screenWidth
        // The banner keeps a 0.64 height-to-width ratio; for example, a width of 1080 px gives a
        // height of 691 px.
        layoutParams.height=(layoutParams.width* 0.64).toInt()
        layoutParams.setMargins(ConvertUtils.dp2px(20f),ConvertUtils.dp2px(30f),ConvertUtils.dp2px(20f),0)
        vpTopic.pageMargin=ConvertUtils.dp2px(5f)
        vpTopic.layoutParams=layoutParams
        // Up to three pages on each side of the current one are kept alive.
        vpTopic.offscreenPageLimit=3
        val dots=headrView.findViewById<ViewGroup>(R.id.ll_dots)
        dots.removeAllViews()
        datas.forEachIndexed { index, topic ->  fragments.add(TopicBannerFragment(topic))
            // Dots are only created when there is more than one topic, so a single banner shows no
            // indicator.
            if(datas.size>1){
                createDot(dots,index)
            }
        }
        vpTopic.adapter=BaseFragmentPagerAdapter(supportFragmentManager,fragments)
        vpTopic.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The selected page's dot grows to the large yellow style and every other dot shrinks
            // to the small gray one.
            override fun onPageSelected(position: Int) {
                dots.children.forEachIndexed { index, view ->
                    resetDot(view,index!=position)
                }
            }
        })
       // Runs once per successful recommended-list response, each call adding another header view.
       adapter.addHeaderView(headrView)
    }

    private fun createDot(parent: ViewGroup,index:Int){
        val dot=View(applicationContext)
        // The dot is added before its layout params are read, so the parent has already assigned
        // them; the `LinearLayout.LayoutParams` cast needs `ll_dots` to be a `LinearLayout`.
        parent.addView(dot)
        // Index 0 starts as the selected dot, matching the ViewPager's initial page.
        dot.background=resources.getDrawable(if(index==0)R.drawable.yellow_dot else R.drawable.gray_dot)
        val layoutParam=dot.layoutParams as LinearLayout.LayoutParams
        layoutParam.width= if(index==0) ConvertUtils.dp2px(6f) else ConvertUtils.dp2px(3f)
        layoutParam.height= if(index==0) ConvertUtils.dp2px(6f) else ConvertUtils.dp2px(3f)
        layoutParam.marginStart= ConvertUtils.dp2px(5f)
        layoutParam.marginEnd= ConvertUtils.dp2px(5f)
        dot.layoutParams=layoutParam
    }

    /**
     * Uses the same sizes as `createDot`: 3 dp gray when small, 6 dp yellow otherwise, with 5 dp
     * margins on both sides.
     */
    fun resetDot(dot: View,isSmall:Boolean){
        val layoutParams=dot.layoutParams as LinearLayout.LayoutParams
        layoutParams.width= if(isSmall) ConvertUtils.dp2px(3f) else ConvertUtils.dp2px(6f)
        layoutParams.height= if(isSmall) ConvertUtils.dp2px(3f) else ConvertUtils.dp2px(6f)
        layoutParams.marginStart= ConvertUtils.dp2px(5f)
        layoutParams.marginEnd= ConvertUtils.dp2px(5f)
        dot.layoutParams=layoutParams
        dot.background=resources.getDrawable(if(isSmall) R.drawable.gray_dot else R.drawable.yellow_dot)
    }

    private fun  topicSquareAll() {
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        // The request sends the current `pageNum` and the page `size` from the base list activity.
        RequestHelper.doBaseRequest(this, 0, params, null,Urls.TOPIC_SQUARE_ALL, object :RequestHelper.OnDataBack<MutableList<TopicBean>>{
            override fun onData(pData: MutableList<TopicBean>?, hasMore: Boolean?, dataCount: String?) {
                // Only a non-null list updates the adapter, closes the spinners and updates
                // `hasMorePages`.
                pData?.let {
                    if(pageNum==1){
                        adapter.setNewData(it)
                    }else{
                        adapter.addData(it)
                    }
                    finishRefresh()
                    finishLoadmore()
                    // A missing `hasMore` flag is treated as no further pages.
                    hasMorePages=hasMore?:false
                }
            }

            // Both finish calls run on failure so the refresh or load-more spinner never stays
            // stuck; pageNum is rolled back after a failed load-more.
            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
                finishRefresh()
                finishLoadmore()
                if(pageNum>1) pageNum--
            }
        })
    }

    private fun topicSquareRecommendList(){
        RequestHelper.doBaseRequest(this,0,null,null,Urls.TOPIC_SQUARE_RECOMMEND_LIST,object :RequestHelper.OnDataBack<MutableList<TopicBean>>{
            override fun onData(pData: MutableList<TopicBean>?, hasMore: Boolean?, dataCount: String?) {
                // The first page of all topics is requested only here, after the banner header has
                // been built.
                pData?.let { setHeader(it)
                    topicSquareAll()
                }
            }
            override fun onFail(resultStatus: ResultStatusBean?) {
                // On failure only the server message is shown; no header or list request follows.
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })

    }


}
