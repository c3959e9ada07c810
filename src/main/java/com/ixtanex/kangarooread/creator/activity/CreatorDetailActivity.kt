/*
 * Shows one creator post, chosen by the "id" intent extra, as a header, a list and a footer on top
 * of BaseListActivity, with pull-refresh and load-more turned off. onCreate sets up the share
 * button in the action bar, the header and footer, and the like-button animators, then starts
 * createWriteDetail and getQrCode in parallel. The detail response is stored in
 * createWriteDetailBean, which setHeaderView, setCoverView, like and both share paths read from. A
 * scroll listener puts the post title into the action bar once the header title has scrolled away,
 * and slides the floating like button out while the user drags. Liking, adding a book to the shelf
 * and sharing each check login first and otherwise open the login screen.
 */
package com.ixtanex.kangarooread.creator.activity

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.share.CreatorShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.creator.adapter.CreatorAdapter
import com.ixtanex.kangarooread.creator.entity.CreateWriteDetailBean
import com.ixtanex.kangarooread.creator.entity.CreatorBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/*
 * creator页面
 */
class CreatorDetailActivity : BaseListActivity() {
    /**
     * Defaults to 0 when the extra is absent. It is sent as postId by the detail and like requests
     * and is built into the QR scene string and the share path.
     */
    private val id by lazy {
        intent.getIntExtra("id", 0)
    }
    /**
     * Built once. onCreate adds the header and footer to it before any data arrives, and
     * createWriteDetail later replaces only its data list.
     */
    private val adapter: CreatorAdapter by lazy {
        CreatorAdapter()
    }

    /**
     * 创作详情页返回的数据
     */
    var createWriteDetailBean = CreateWriteDetailBean()

    /**
     * True while the like button is slid off to the right. showLikeBtn and hideLikeBtn check it so
     * each animator starts only on a real change, not on every scroll-state callback.
     */
    private var isHide = false

    /**
     * Inflated against the RecyclerView's parent with attachToRoot false, so it gets proper layout
     * params but is attached only by the adapter. Its first read is in onCreate after
     * super.onCreate, when findViewById can find the RecyclerView.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_creator_detail, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Inflated the same way as headerView. Its only text is set by setFooterView.
     */
    private val footerView by lazy {
        layoutInflater.inflate(R.layout.footer_creator_list, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * Given one value, ofFloat animates from the view's current translationX back to 0. A slide
     * that is cut off halfway therefore resumes from where it stopped. iv_like lives in the cover
     * layout, so this must not be read before setCoverLayout runs in onCreate.
     */
    private val animationRight2Left: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.iv_like), "translationX", 0f)
    }
    /**
     * Slides iv_like 60dp to the right of its resting place, starting from its current
     * translation.
     */
    private val animationLeft2Right: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.iv_like), "translationX", ConvertUtils.dp2px(60f).toFloat())
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    /**
     * Left empty because onCreate turns off load-more.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {

    }

    /**
     * Left empty because onCreate turns off pull-refresh.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    /**
     * The scollYDistance getter casts the layout manager to LinearLayoutManager, so this must stay
     * a LinearLayoutManager.
     */
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        // Puts 20dp between list items, converted to pixels for the current density.
        return LinearItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        // With no item animator, notifyItemChanged in addPreferBookShelf redraws the row without
        // the default change animation.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        findViewById<TextView>(R.id.tv_actionbar_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_actionbar_right).text = "分享"
        findViewById<TextView>(R.id.tv_actionbar_right).textSize = 16f
        //图标居左
        val voiceDrawable = resources.getDrawable(R.mipmap.ic_share)
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its own minimum size.
        voiceDrawable.setBounds(0, 0, voiceDrawable.minimumWidth, voiceDrawable.minimumHeight)
        findViewById<TextView>(R.id.tv_actionbar_right).setCompoundDrawables(voiceDrawable, null, null, null)
        findViewById<TextView>(R.id.tv_actionbar_right).compoundDrawablePadding = ConvertUtils.dp2px(5f)
        // Taps go to onClick below, which matches on tv_actionbar_right.
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
        setTitleGravity(Gravity.START)
        // Creates the cover layout that holds iv_like. Both animators and setCoverView look up
        // iv_like in it, so they depend on this call having run.
        setCoverLayout(R.layout.cover_creator_detail)
        setCoverLayoutGravity(Gravity.BOTTOM)
        setEnableOverScrollDrag(false)
        // Header and footer are added before the detail data loads. setHeaderView fills the header
        // later.
        adapter.addHeaderView(headerView)
        adapter.addFooterView(footerView)
        setFooterView()
        animationLeft2Right.duration = 400
        animationRight2Left.duration = 400

        // The detail request and the QR request run at the same time. If the user taps the image
        // share before the QR result arrives, that option does nothing.
        createWriteDetail()

        getQrCode()

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Pixel height of the header's title. Example: with a 120px title, a header
                // scrolled by 80px clears the action-bar title, and one scrolled by 130px shows
                // it.
                val tabCount: Int = headerView.findViewById<View>(R.id.tv_header_content_title).height
                // scollYDistance is -1 once the header is fully off screen, so that case also
                // falls through to showing the title.
                if (scollYDistance < tabCount && scollYDistance != -1) {
                    // Both text checks skip setting the same text again on every scroll frame.
                    if (findViewById<TextView>(R.id.tv_actionbar_title).text != "") { // 防止重复搞
                        findViewById<TextView>(R.id.tv_actionbar_title).text = ""
                    }
                } else {
                    if (findViewById<TextView>(R.id.tv_actionbar_title).text == "") { // 防止重复搞
                        findViewById<TextView>(R.id.tv_actionbar_title).text = createWriteDetailBean.createWritePostVo.title
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logs.loge("debug", "state change:$newState")
                // Idle brings the like button back and dragging hides it. Settling after a fling
                // leaves it as it is.
                when(newState){
                    RecyclerView.SCROLL_STATE_IDLE->{
                        showLikeBtn()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING->{
                        hideLikeBtn()
                    }
                    else->{

                    }
                }
            }
        })
        // Here position is an index into adapter.data and does not count the header, so it can
        // index data directly.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_add_shelf_btn -> {
                    if (BaseApplication.getInstance().isLogin) {
                        val data = adapter.data[position] as CreatorBean
                        // No request is sent for a book that is already marked as added to the
                        // shelf.
                        if (!data.shelfAdd) {
                            addPreferBookShelf(position)
                        }
                    } else {
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                }
                R.id.sd_creator_avatar -> {
                    val data = adapter.data[position] as CreatorBean
                    // Opens the preview with this item's context as the only image, starting at
                    // index 0.
                    IntentHelper.showImagePreviewActivity(applicationContext, mutableListOf(data.context), 0)
                }
            }
        }
    }

    private fun showLikeBtn() {
        if(isHide) {
            isHide = false
            animationRight2Left.start()
        }
    }
    private fun hideLikeBtn() {
        if(!isHide) {
            isHide = true
            animationLeft2Right.start()
        }
    }

    // 列表第一项的滚动距离，第一项不在屏幕上时为-1
    val scollYDistance: Int
        get() {
            // Relies on setRecyclerViewLayoutManager returning a LinearLayoutManager.
            val layoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
            val position = 0
            // Layout position 0 is the adapter's header view, so this measures how far the header
            // has scrolled.
            val firstVisiableChildView = layoutManager.findViewByPosition(position)
            return if (firstVisiableChildView != null) {
                val itemHeight = firstVisiableChildView.height
                // With position fixed at 0 this is simply -top. Example: a header whose top is at
                // -150px gives 150, and one still at the top of the list gives 0.
                itemHeight * position - firstVisiableChildView.top
            } else {
                -1
            }
        }

    private fun setHeaderView() {
        // View and like counts both go through AppUtil.formatNum before the suffix is added.
        headerView.findViewById<TextView>(R.id.tv_header_pv_count).text = "${AppUtil.formatNum(createWriteDetailBean.createWritePostVo.pv.toString(), false)}人看过"
        headerView.findViewById<TextView>(R.id.tv_header_content_title).paint.isFakeBoldText = true
        headerView.findViewById<TextView>(R.id.tv_header_content_title).text = createWriteDetailBean.createWritePostVo.title
        headerView.findViewById<TextView>(R.id.tv_header_content_des).paint.isFakeBoldText = true
        headerView.findViewById<TextView>(R.id.tv_header_update_date).text = DateUtils.getDate2String(createWriteDetailBean.createWritePostVo.publicTime, "yyyy-MM-dd")
        headerView.findViewById<TextView>(R.id.tv_header_like_count).text = "${AppUtil.formatNum(createWriteDetailBean.createWritePostVo.likeCount.toString(), false)}人喜欢"
        headerView.findViewById<TextView>(R.id.tv_header_content_des).text = createWriteDetailBean.createWritePostVo.content
        headerView.findViewById<SimpleDraweeView>(R.id.sd_user_avatar).setImageURI(createWriteDetailBean.createWriteVo.userAvator)
        headerView.findViewById<TextView>(R.id.sd_user_name).text = createWriteDetailBean.createWriteVo.userShowName
        headerView.findViewById<TextView>(R.id.sd_user_name).paint.isFakeBoldText = true
        // Shows up to three slogan views. Example: two titles show the first and second and hide
        // the third, and five titles show only the first three.
        when (createWriteDetailBean.createWriteVo.titleList.size) {
            0 -> {
                headerView.findViewById<TextView>(R.id.tv_first_slogan).visibility = View.GONE
                headerView.findViewById<TextView>(R.id.tv_second_slogan).visibility = View.GONE
                headerView.findViewById<TextView>(R.id.tv_third_slogan).visibility = View.GONE
            }
            1 -> {
                headerView.findViewById<TextView>(R.id.tv_first_slogan).visibility = View.VISIBLE
                headerView.findViewById<TextView>(R.id.tv_first_slogan).text = createWriteDetailBean.createWriteVo.titleList[0]
                headerView.findViewById<TextView>(R.id.tv_second_slogan).visibility = View.GONE
                headerView.findViewById<TextView>(R.id.tv_third_slogan).visibility = View.GONE
            }
            2 -> {
                headerView.findViewById<TextView>(R.id.tv_first_slogan).visibility = View.VISIBLE
                headerView.findViewById<TextView>(R.id.tv_first_slogan).text = createWriteDetailBean.createWriteVo.titleList[0]
                headerView.findViewById<TextView>(R.id.tv_second_slogan).visibility = View.VISIBLE
                headerView.findViewById<TextView>(R.id.tv_second_slogan).text = createWriteDetailBean.createWriteVo.titleList[1]
                headerView.findViewById<TextView>(R.id.tv_third_slogan).visibility = View.GONE
            }
            else -> {
                headerView.findViewById<TextView>(R.id.tv_first_slogan).visibility = View.VISIBLE
                headerView.findViewById<TextView>(R.id.tv_first_slogan).text = createWriteDetailBean.createWriteVo.titleList[0]
                headerView.findViewById<TextView>(R.id.tv_second_slogan).visibility = View.VISIBLE
                headerView.findViewById<TextView>(R.id.tv_second_slogan).text = createWriteDetailBean.createWriteVo.titleList[1]
                headerView.findViewById<TextView>(R.id.tv_third_slogan).visibility = View.VISIBLE
                headerView.findViewById<TextView>(R.id.tv_third_slogan).text = createWriteDetailBean.createWriteVo.titleList[2]
            }
        }
    }

    private fun setFooterView() {
        footerView.findViewById<TextView>(R.id.tv_no_data).text = "本文已结束"
    }

    private fun setCoverView() {
        // The like button only becomes visible once detail data has loaded.
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<ImageView>(R.id.iv_like).visibility = View.VISIBLE
        // The selected state follows myLiked, so each call to setCoverView refreshes the look of
        // the button.
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<ImageView>(R.id.iv_like).isSelected = createWriteDetailBean.createWritePostVo.myLiked
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<ImageView>(R.id.iv_like).setOnClickListener(this)
    }

    private fun createWriteDetail() {
        showProgressDialog()
        // The request body has one entry: the post id under the key postId.
        val map = ArrayMap<String, Any>()
        map["postId"] = id
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.SHOW_CREATE_WRITE_DETAIL, object : RequestHelper.OnDataBack<CreateWriteDetailBean> {
            override fun onData(pData: CreateWriteDetailBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    // The whole bean is replaced, so later reads by like and the share code see
                    // the fresh values.
                    createWriteDetailBean = pData
                    setHeaderView()
                    setCoverView()
                    // The list holds the detail bean itself first, then each entry of
                    // createWritePostDetailVo. The header view is not part of this list.
                    val newList = arrayListOf<com.chad.library.adapter.base.entity.MultiItemEntity>()
                    newList.add(createWriteDetailBean)
                    newList.addAll(pData.createWritePostDetailVo)
                    adapter.setNewData(newList)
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

    /*
 喜欢
  */
    private fun like() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["postId"] = id
        // The response value is not read. Any successful response toggles the like locally.
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.LIKE_CREATE_POST, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Flips myLiked, then moves likeCount to match, never going below 0. Example: 5
                // liked becomes 4 unliked, and 0 unliked stays 0.
                createWriteDetailBean.createWritePostVo.myLiked = !createWriteDetailBean.createWritePostVo.myLiked
                createWriteDetailBean.createWritePostVo.likeCount = if (createWriteDetailBean.createWritePostVo.myLiked) {
                    createWriteDetailBean.createWritePostVo.likeCount + 1
                } else {
                    if (createWriteDetailBean.createWritePostVo.likeCount > 0) createWriteDetailBean.createWritePostVo.likeCount - 1 else 0
                }
                // Both views are redrawn because the cover shows the liked state and the header
                // shows the like count.
                setCoverView()
                setHeaderView()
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
     * Stays null until GET_QR_CODE succeeds. It is only requested when the user is logged in at
     * onCreate.
     */
    private var qrCode: String? = null

    /**
     * 获取微信分享Code
     */
    private fun getQrCode() {
        if (BaseApplication.getInstance().isLogin) {
            val map = ArrayMap<String, Any>()
            map["path"] = "pages/fictionist-detail/index"
            // Joins a leading "a", the post id, the current user's id and "share" with semicolons.
            map["scene"] = "a;$id;${BaseApplication.getInstance().user_2.id};share"
            map["type"] = 12
            RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
                override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        qrCode = pData.cdnUrl
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
        }
    }

    private fun addPreferBookShelf(position: Int) {
        // Returns without a request if the item at this data index is not a CreatorBean.
        if (adapter.data[position] !is CreatorBean) return
        val bean = adapter.data[position] as CreatorBean
        val map = ArrayMap<String, Any>()
        map["bookId"] = bean.id
        // Only a successful response marks the book as added. A failure shows the server message
        // and leaves shelfAdd unchanged.
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.ADD_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                (adapter.data[position] as CreatorBean).shelfAdd = true
                // The adapter's positions count the header but data indexes do not, so
                // headerLayoutCount is added. Example: data index 2 with one header refreshes
                // adapter position 3.
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // The base class handles the click first, then this activity handles its own ids.
        super.onClick(v)
        when (v?.id) {
            R.id.iv_like -> {
                if (BaseApplication.getInstance().isLogin) {
                    like()
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
            R.id.tv_actionbar_right -> {
                if (BaseApplication.getInstance().isLogin) {
                    // Option 0 shares a WeChat mini-program card. Option 1 builds a poster image
                    // and shows it in a popup.
                    SharePopup(applicationContext!!, object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            when (position) {
                                0 -> {
                                    val builder = Share2WX.Builder()
                                    builder.setMActivity(WeakReference(this@CreatorDetailActivity))
                                    builder.setThumb("")
                                    builder.setTitle(createWriteDetailBean.createWritePostVo.title)
                                    builder.setDescription(createWriteDetailBean.createWritePostVo.content)
                                    // The path carries the post id, a share marker and the
                                    // sharer's user id. It opens the same page path that getQrCode
                                    // requests.
                                    builder.setPath("pages/fictionist-detail/index?id=${id}&source=share&shareId=${BaseApplication.getInstance().user_2.id}")
                                    builder.build().share()
                                }
                                1 -> {
                                    // This return leaves only OnItemClick, so the image option
                                    // does nothing until the QR URL has loaded.
                                    if (qrCode.isNullOrEmpty()) {
                                        return
                                    }
                                    showProgressDialog()
                                    // The order matters: index 0 is the QR code, 1 the post image
                                    // and 2 the author avatar. These indexes are read back below.
                                    val images = mutableListOf(ImageBean(qrCode!!), ImageBean(createWriteDetailBean.createWritePostVo.imageUrls), ImageBean(createWriteDetailBean.createWritePostVo.userAvator))
                                    // The download and the building of the share view happen off
                                    // the main thread. Only showing the popup is switched back to
                                    // Main.
                                    GlobalScope.launch {
                                        // 下载后图片存放在各个ImageBean中
                                        downloadMultiImages(images)
                                        val builder = CreatorShareView.Builder()
                                        builder.setQrCodeBitmap(images[0].bitmap)
                                        builder.setPostBitmap(images[1].bitmap)
                                        builder.setAuthorAvatarBitmap(images[2].bitmap)
                                        builder.setUserName(BaseApplication.getInstance().user_2.accountVo.nickname)
                                        builder.setTitle(createWriteDetailBean.createWritePostVo.title)
                                        builder.setAuthorName(createWriteDetailBean.createWriteVo.userShowName)
                                        // Uses the first creator title, or an empty string when
                                        // the list is empty.
                                        builder.setAuthorTag(createWriteDetailBean.createWriteVo.titleList.firstOrNull() ?: "")
                                        builder.setLikeCount("${AppUtil.formatNum(createWriteDetailBean.createWritePostVo.pv.toString(), false)}人已看过")
                                        val shareView = builder.build()
                                        GlobalScope.launch(Dispatchers.Main) {
                                            // The activity may have finished while the images were
                                            // downloading. In that case the popup is not shown and
                                            // the progress dialog is left alone.
                                            if (isFinishing || isDestroyed) return@launch
                                            dismissProgressDialog()
                                            val popup = ShareImageShowPopup(this@CreatorDetailActivity, shareView, true)
                                            popup.showPopupWindow()
                                        }

                                    }
                                }
                            }
                        }
                    }).showPopupWindow()
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
        }

    }
}
