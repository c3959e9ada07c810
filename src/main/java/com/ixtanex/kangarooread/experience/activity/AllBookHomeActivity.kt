/*
 * Shows book lists for a chosen child age range: four age buttons, a horizontal row of tags
 * stacked two to a column, and a vertical list of books. onCreate wires both RecyclerViews and the
 * buttons, asks the server which age ranges exist, then selects index 0. Each new age selection
 * restyles the buttons and sends two requests keyed by ageRange, one for tags and one for book
 * lists. A progress dialog stays up until both callbacks release a two-count latch. Tapping a tag
 * or book opens another screen through IntentHelper, and the action-bar button either shares
 * through Share2WX or opens login.
 */
package com.ixtanex.kangarooread.experience.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils.dp2px
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.experience.entity.BookBean
import com.ixtanex.kangarooread.experience.entity.DoubleTagBean
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearLeftItemDecoration
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import kotlinx.android.synthetic.main.activity_all_book_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AllBookHomeActivity : CommonActivity() {

    /**
     * Currently selected range string sent with both list requests. Starting empty means the first
     * selectBabyAge(0) call never hits its early return, so the initial load always runs.
     */
    private var ageRange: String = ""
    /**
     * Replaced on every age change. Both request callbacks count it down on success and on
     * failure, so the dialog is dismissed even when a request fails.
     */
    private var countDownLatch: CountDownLatch? = null

    private val tagAdapter: CommonAdapter<DoubleTagBean> by lazy {
        object : CommonAdapter<DoubleTagBean>(R.layout.item_book_tag, mutableListOf()) {
            /**
             * Each row holds two tags stacked vertically. The bottom cell is shown only when
             * bottom.id is non-zero, so a pair whose bottom tag has id 0 shows only its top half.
             * Both halves register child clicks that the activity handles by view id.
             */
            override fun convert(helper: BaseViewHolder, item: DoubleTagBean?) {
                item?.run {
                    helper.setText(R.id.tv_top_name, top.name)
                        .setText(R.id.tv_bottom_name, bottom.name)
                        .setGone(R.id.rl_bottom, this.bottom.id != 0)
                        .setImageResource(R.id.icon_top_tag, top.tagImg)
                        .setImageResource(R.id.icon_bottom_tag, bottom.tagImg)
                        .addOnClickListener(R.id.rl_top)
                        .addOnClickListener(R.id.rl_bottom)
                }

            }
        }
    }
    private val bookAdapter: CommonAdapter<BookBean> by lazy {
        object :
            CommonAdapter<BookBean>(R.layout.item_books, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: BookBean?) {
                item?.run {

                    (helper.getView(R.id.simple_book_content) as SimpleDraweeView).setImageURI(
                        this.coverPicture
                    )
                    // The author name is shown after a fixed label prefix.
                    helper.setText(R.id.tv_book_name, this.title)
                        .setText(R.id.tv_author, "分享人：${this.author}")
                }
            }

        }
    }
    /**
     * Pairs built by createTags from the flat tag response. It is cleared and rebuilt on each tag
     * response, then handed to tagAdapter.
     */
    private val tagList = mutableListOf<DoubleTagBean>()
    /**
     * Call order matters. Click listeners and adapters are attached before any request starts, and
     * selectBabyAge(0) runs last so its responses have adapters to fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnClick()
        setActionbarShare()
        rv_tag.layoutManager = LinearLayoutManager(applicationContext).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // The decoration is added only when none is present, so the 8dp left spacing is not
        // applied twice.
        if (rv_tag.itemDecorationCount == 0) {
            rv_tag.addItemDecoration(
                HorizonLinearLeftItemDecoration(
                    dp2px(
                        8F
                    )
                )
            )
        }
        rv_tag.adapter = tagAdapter
        // Opens the topic screen for the tapped half of the pair. The current ageRange is mapped
        // to a number passed as the second argument. For example, "2-4" maps to 3, while "6-10" or
        // any other value falls to the else branch and gives 9.
        tagAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.rl_top -> {
                        IntentHelper.showBookTopicTagActivity(
                            applicationContext,
                            (adapter.data[position] as DoubleTagBean).top.id,
                            when (ageRange) {
                                "0-2" -> 1
                                "2-4" -> 3
                                "4-6" -> 5
                                else -> 9
                            }
                        )
                    }
                    // Same mapping as the top half, but it uses the pair's bottom tag id.
                    R.id.rl_bottom -> {
                        IntentHelper.showBookTopicTagActivity(
                            applicationContext,
                            (adapter.data[position] as DoubleTagBean).bottom.id,
                            when (ageRange) {
                                "0-2" -> 1
                                "2-4" -> 3
                                "4-6" -> 5
                                else -> 9
                            }
                        )
                    }
                }
            }
        rv_book_list.layoutManager = LinearLayoutManager(applicationContext)
        rv_book_list.addItemDecoration(LinearItemDecoration(dp2px(15F)))
        rv_book_list.adapter = bookAdapter
        // Opens the chosen-book-list screen for the tapped row, using that BookBean's id.
        bookAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                IntentHelper.showChosenBookListActivity(
                    applicationContext,
                    (adapter.data[position] as BookBean).id
                )
            }
        // Runs on its own and does not touch the latch. Its response only decides whether the
        // fourth age button becomes visible.
        getBabyAgeRange()
        // Initial selection is index 0, which sets ageRange to "0-2" and starts the first tag and
        // book requests.
        selectBabyAge(0)
    }

    /**
     * These overrides answer CommonActivity hooks: immersive mode on, no EventBus registration, an
     * action bar with a back button, a transparent background and a fixed title.
     */
    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getActionBarTitle(): String? {
        return "主题书单"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_all_book_home
    }


    /**
     * Puts a share icon on the right of the action bar and attaches the share or login behaviour
     * to it.
     */
    private fun setActionbarShare() {
        this.setRightImage(R.mipmap.ic_get_detail_share)
        tv_actionbar_right.setOnClickListener {
            // Sharing requires a logged-in user, because the share path embeds the current user's
            // id as shareId.
            if (BaseApplication.getInstance().isLogin) {
                Share2WX.Builder()
                    .apply {
                        // The builder holds this activity only through a WeakReference, so it does
                        // not keep the activity reachable by itself.
                        mActivity = WeakReference(this@AllBookHomeActivity)
                        thumb = ""
                        title = "好奇说绘本精选书单"
                        description = ""
                        path = "/pages/theme-book-list/index?shareId=${BaseApplication.getInstance().user_2.id}"
                    }.build().share()
            } else {
                // Users who are not logged in are sent to login instead, and nothing is shared.
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
    }

    /**
     * All four age buttons route to this activity's onClick, which turns the view id into an
     * index.
     */
    private fun setOnClick() {
        ll_age_zero.setOnClickListener(this)
        ll_age_two.setOnClickListener(this)
        ll_age_four.setOnClickListener(this)
        ll_age_six.setOnClickListener(this)
    }

    /**
     * Maps index 0–3 to "0-2", "2-4", "4-6" and "6-10". It returns early when that range is
     * already selected, so tapping the active button again causes no restyle or refetch. Otherwise
     * it restyles the buttons, shows the dialog and starts both requests.
     */
    private fun selectBabyAge(index: Int) {
        when (index) {
            3 -> {
                if (ageRange == "6-10") {
                    return
                } else {
                    ageRange = "6-10"
                }
            }
            2 -> {
                if (ageRange == "4-6") {
                    return
                } else {
                    ageRange = "4-6"
                }
            }
            1 -> {
                if (ageRange == "2-4") {
                    return
                } else {
                    ageRange = "2-4"
                }
            }
            0 -> {
                if (ageRange == "0-2") {
                    return
                } else {
                    ageRange = "0-2"
                }
            }
            else -> {
                if (ageRange == "6-10") {
                    return
                } else {
                    ageRange = "0-2"
                }
            }
        }
        // The three styling helpers only act on indexes 0–3. Any other index leaves the buttons as
        // they were.
        textSizeChange(index)
        textPaddingChange(index)
        showBottomIcon(index)
        // The dialog opens before the two requests start. It is closed only after both request
        // callbacks have counted the latch down.
        showProgressDialog()
        getGoodsTag()
        getGoodsList()
        // 等待网络全部请求完毕，再执行之后的操作
        countDownLatch = CountDownLatch(2)
        // The await runs in a background coroutine so the main thread is not blocked. Dismissing
        // the dialog is view work, so it is posted back to Dispatchers.Main.
        GlobalScope.launch {
            countDownLatch?.await()
            GlobalScope.launch(Dispatchers.Main) {
                dismissProgressDialog()
            }
        }

    }

    /**
     * 处理按钮文字大小改变
     */
    private fun textSizeChange(index: Int) {
        // The selected button's text is 18sp and the other three are 12sp.
        when (index) {
            3 -> {
                tv_age_zero.textSize = 12F
                tv_age_two.textSize = 12F
                tv_age_four.textSize = 12F
                tv_age_six.textSize = 18F
            }
            2 -> {
                tv_age_zero.textSize = 12F
                tv_age_two.textSize = 12F
                tv_age_four.textSize = 18F
                tv_age_six.textSize = 12F
            }
            1 -> {
                tv_age_zero.textSize = 12F
                tv_age_two.textSize = 18F
                tv_age_four.textSize = 12F
                tv_age_six.textSize = 12F
            }
            0 -> {
                tv_age_zero.textSize = 18F
                tv_age_two.textSize = 12F
                tv_age_four.textSize = 12F
                tv_age_six.textSize = 12F
            }
        }
    }

    /**
     * 处理按钮文字padding
     */
    private fun textPaddingChange(index: Int) {
        // The selected button gets zero vertical padding and the others get 3dp top and bottom,
        // which pairs with the larger text size. Horizontal padding for all four views is read
        // from tv_age_zero.
        when (index) {
            3 -> {
                tv_age_zero.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
                tv_age_two.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
                tv_age_four.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
                tv_age_six.setPadding(tv_age_zero.paddingLeft, 0, tv_age_zero.paddingRight, 0)
            }
            2 -> {
                tv_age_zero.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
                tv_age_two.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
                tv_age_four.setPadding(tv_age_zero.paddingLeft, 0, tv_age_zero.paddingRight, 0)
                tv_age_six.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )

            }


            1 -> {
                tv_age_zero.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
                tv_age_two.setPadding(tv_age_zero.paddingLeft, 0, tv_age_zero.paddingRight, 0)
                tv_age_four.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
                tv_age_six.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
            }
            0 -> {
                tv_age_zero.setPadding(tv_age_zero.paddingLeft, 0, tv_age_zero.paddingRight, 0)
                tv_age_two.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
                tv_age_four.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
                tv_age_six.setPadding(
                    tv_age_zero.paddingLeft,
                    dp2px(3F),
                    tv_age_zero.paddingRight,
                    dp2px(3F)
                )
            }
        }
    }

    /**
     * 显示底部的图标
     */
    private fun showBottomIcon(index: Int) {
        // Only the selected button's underneath icon is VISIBLE. The other three are GONE, so they
        // take no layout space.
        when (index) {
            3 -> {
                icon_age_zero.visibility = View.GONE
                icon_age_two.visibility = View.GONE
                icon_age_four.visibility = View.GONE
                icon_age_six.visibility = View.VISIBLE
            }
            2 -> {
                icon_age_zero.visibility = View.GONE
                icon_age_two.visibility = View.GONE
                icon_age_four.visibility = View.VISIBLE
                icon_age_six.visibility = View.GONE
            }
            1 -> {
                icon_age_zero.visibility = View.GONE
                icon_age_two.visibility = View.VISIBLE
                icon_age_four.visibility = View.GONE
                icon_age_six.visibility = View.GONE
            }
            0 -> {
                icon_age_zero.visibility = View.VISIBLE
                icon_age_two.visibility = View.GONE
                icon_age_four.visibility = View.GONE
                icon_age_six.visibility = View.GONE
            }
        }

    }

    /**
     * The base-class handler runs first. Then the four age buttons map to indexes 0–3, and other
     * ids are ignored here.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_age_zero -> {
                selectBabyAge(0)
            }
            R.id.ll_age_two -> {
                selectBabyAge(1)
            }
            R.id.ll_age_four -> {
                selectBabyAge(2)
            }
            R.id.ll_age_six -> {
                selectBabyAge(3)
            }
        }
    }

    /**
     * 把标签两两组合成上下一组
     */
    private fun createTags(pData: List<TagBean>) {
        // Pairs consecutive tags: even indexes start a new pair and odd indexes fill the previous
        // pair's bottom. For five tags, indexes 0/1 form pair 0, 2/3 form pair 1, and 4 forms pair
        // 2 with its bottom left as DoubleTagBean created it.
        tagList.clear()
        pData.forEachIndexed { index, item ->
            when {
                index % 2 == 0 -> {
                    tagList.add(DoubleTagBean(item))
                }
                // For odd index i, the target pair is (i + 1) / 2 - 1. For example, i = 3 gives 1.
                // The size check ensures that pair already exists before its bottom is assigned.
                tagList.size - 1 >= (index + 1) / 2 - 1 -> {
                    tagList[(index + 1) / 2 - 1].bottom = item
                }
            }
        }
        // Colours are assigned after pairing, so every pair, including an odd last one, gets its
        // icons.
        updateTagColor()
    }

    /**
     * Cycles four colour combinations by pair position. For example, pair 5 has (5 - 1) % 4 == 0
     * and gets dark blue on top and purple below, and pair 8 repeats pair 0's orange and green.
     */
    private fun updateTagColor() {
        tagList.forEachIndexed { index, item ->
            when {
                index % 4 == 0 -> {
                    item.top.tagImg = R.mipmap.icon_tag_orange
                    item.bottom.tagImg = R.mipmap.icon_tag_green
                }
                (index - 1) % 4 == 0 -> {
                    item.top.tagImg = R.mipmap.icon_tag_dark_blue
                    item.bottom.tagImg = R.mipmap.icon_tag_purple
                }
                (index - 2) % 4 == 0 -> {
                    item.top.tagImg = R.mipmap.icon_tag_red
                    item.bottom.tagImg = R.mipmap.icon_tag_light_blue
                }
                (index - 3) % 4 == 0 -> {
                    item.top.tagImg = R.mipmap.icon_tag_dark_orange
                    item.bottom.tagImg = R.mipmap.icon_tag_pink
                }
                else -> {
                    item.top.tagImg = R.mipmap.icon_tag_orange
                    item.bottom.tagImg = R.mipmap.icon_tag_green
                }
            }
        }
    }


    //1.获取推荐书单标签
    private fun getGoodsTag() {
        // Asks for the tags of the current ageRange, passed as the single request argument.
        RequestHelper.doBaseRequest(
            this, 0, null,
            arrayOf(ageRange),
            Urls.GET_GOODS_TAG, object : RequestHelper.OnDataBack<List<TagBean>> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                    // Counts down even on failure, so the waiting coroutine is not left blocked
                    // when this request fails.
                    countDownLatch?.countDown()
                }

                override fun onData(pData: List<TagBean>?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        // Pairs are rebuilt before the adapter receives tagList, so the rows bind
                        // with their final icons. A null response leaves the previous tags in
                        // place.
                        createTags(it)
                        tagAdapter.setNewData(tagList)

                    }
                    countDownLatch?.countDown()
                }

            })
    }


    //2.查该年龄下的书单列表
    private fun getGoodsList() {
        // Asks for the book lists of the current ageRange, in the same way as getGoodsTag.
        RequestHelper.doBaseRequest(this, 0, null,
            arrayOf(ageRange), Urls.GET_BOOK_LIST, object : RequestHelper.OnDataBack<List<BookBean>> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                    countDownLatch?.countDown()
                }

                override fun onData(pData: List<BookBean>?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        // Replaces the whole book list. A null response keeps the previous age's
                        // books on screen.
                        bookAdapter.setNewData(pData)

                    }
                    countDownLatch?.countDown()
                }

            })
    }


    /**
     * Unlike the other two requests, neither callback touches countDownLatch, and the server's
     * range strings are not stored.
     */
    private fun getBabyAgeRange() = RequestHelper.doBaseRequest(
        this, 0, null,
        null, Urls.GET_BABY_AGE_RANGE, object : RequestHelper.OnDataBack<List<String>> {
            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }

            override fun onData(pData: List<String>?, hasMore: Boolean?, dataCount: String?) {
                pData?.run {
                    // Only the count of returned ranges is read. With four or more, the fourth age
                    // button is made visible. Otherwise it keeps the visibility set by its layout.
                    if (this.size > 3) {
                        ll_age_six.visibility = View.VISIBLE
                    }
                }
            }

        }
    )
}
