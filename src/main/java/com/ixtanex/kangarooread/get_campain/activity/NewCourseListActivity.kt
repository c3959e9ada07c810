/*
 * Shows a sub-class's course items in a list. When a video URL is passed in, it also covers the
 * screen with a full-screen video player. Type-3 items play as audio, and each finished audio clip
 * hands on to the next type-3 item. getList fills the adapter and adds the header, the homework
 * button and the end footer once each. The audio callbacks and the list helpers share
 * curPlayingAudioIndex, which is an index into adapter.data. Adapter notifications add
 * headerLayoutCount to that index to get the row position.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.ArrayMap
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.IPlayer
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.get_campain.adapter.NewCourseAdapter
import com.ixtanex.kangarooread.get_campain.entity.CourseBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.audio.AudioPlayer
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.video.AliPlayerUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 小课列表
 */
class NewCourseListActivity : BaseListActivity(),
        OnAudioStateChangeListener, IPlayer.OnRenderingStartListener, IPlayer.OnCompletionListener {

    /**
     * A null value means onCreate creates no video player, so playerView and videoPlayer stay
     * null.
     */
    private val url by lazy {
        intent.getStringExtra("URL")
    }

    /**
     * Defaults to 0 when the extra is missing and is sent as campId by getCampaignInfo.
     */
    private val campId by lazy {
        intent.getIntExtra("id_", 0)
    }

    /**
     * Falls back to an empty string and becomes the greeting text in the list header through
     * addHeader.
     */
    private val campTitle by lazy {
        intent.getStringExtra("TITLE") ?: ""
    }

    private val subCourseTitle by lazy {
        intent.getStringExtra("TITLE_") ?: ""
    }

    /**
     * Sent as subClassId when loading the list and as subCourseId when recording that a file
     * started.
     */
    private val subClassId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Set only when a URL was passed; the player callbacks return early while it is null.
     */
    private var playerView: View? = null

    private var videoPlayer: AliPlayerUtils? = null

    private val audioPlay by lazy { AudioPlayer() }

    /**
     * Index into adapter.data, not an adapter position, of the item whose audio is playing, or -1
     * when none is.
     */
    private var curPlayingAudioIndex = -1

    internal val adapter by lazy { NewCourseAdapter() }

    /**
     * Inflated against the RecyclerView's parent for layout params but not attached; addHeader
     * adds it to the adapter at most once.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_new_course_list,
                findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Appended as the adapter footer once a response reports no more pages.
     */
    private val footerView by lazy {
        layoutInflater.inflate(R.layout.empty_layout_20dp,
                findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private var circleTitle = ""

    /**
     * Overwritten from campaign info when that request returns data.
     */
    internal var courseId = 0

    override fun getActionBarTitle(): String {
        return subCourseTitle
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Page 1 makes getList replace the adapter data instead of appending to it.
        pageNum = 1
        getList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // If this page fails, onFail steps pageNum back so the next load asks for the same page
        // again.
        pageNum += 1
        getList()
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // size becomes the pageSize request parameter, and the pull-to-refresh and load-more
        // gestures are switched off.
        size = 500
        setEnableRefresh(false)
        setEnableLoadmore(false)
        // The player layout is attached to the window's decor view, so it sits over the list;
        // initPlayerView runs after playerView is assigned because it looks up all of its views
        // there.
        if (url != null) {
            playerView = layoutInflater.inflate(R.layout.player,
                    window.decorView as ViewGroup, true)
            // Non-null copy of the lazy property, which the play button handler also captures.
            val url = url ?: ""
            initPlayerView(url)
            videoPlayer = AliPlayerUtils(playerView?.findViewById<SurfaceView>(R.id.surfaceView))
            videoPlayer?.bindSeekBar(playerView?.findViewById(R.id.seekbar))
            videoPlayer?.bindCurrentDurationTextView(playerView?.findViewById(R.id.tv_current_time))
            videoPlayer?.setOnRenderingStartListener(this@NewCourseListActivity)
            videoPlayer?.setOnCompletionListener(this@NewCourseListActivity)
            videoPlayer?.fullScreenPortraitPlay(this@NewCourseListActivity)
            videoPlayer?.playVideo(url)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {

    }

    override fun onPause() {
        super.onPause()
        // Only a playing video is paused, and onRestart resumes the player only when it reports a
        // paused state.
        if (videoPlayer != null && videoPlayer!!.isPlayerPlaying()) {
            videoPlayer?.pause()
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (videoPlayer != null && videoPlayer!!.isPlayerPause()) {
            videoPlayer?.resume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Page audio is stopped and any video player released when the page is destroyed.
        audioPlay.stop()
        videoPlayer?.releaseVideo()

    }

    /**
     * Video finished: the player stops, and btnPlay is marked selected, which the play handler
     * treats as the paused state. The progress bar is hidden.
     */
    override fun onCompletion() {

        if (videoPlayer == null || playerView == null) return
        videoPlayer?.stopVideo()
        playerView?.findViewById<View>(R.id.btnPlay)?.isSelected = true
        playerView?.findViewById<View>(R.id.progressView)?.visibility = View.GONE
    }

    override fun onPrepared(mp: MediaPlayer) {

    }

    override fun onRenderingStart() {

        // Duration is known once rendering starts, so the seekbar max and the total-time label are
        // set here. The loading view is then swapped for the play button.
        if (videoPlayer == null || playerView == null) return
        playerView!!.findViewById<SeekBar>(R.id.seekbar).max = videoPlayer!!.getDuration().toInt()
        playerView!!.findViewById<TextView>(R.id.tv_total_time).text = AppUtil.parseVideoTime(videoPlayer!!.getDuration())
        playerView!!.findViewById<View>(R.id.loadingView).visibility = View.GONE
        playerView!!.findViewById<View>(R.id.btnPlay).visibility = View.VISIBLE
    }

    /**
     * 添加头部信息,数据请求完成后
     */
    private fun addHeader(s: String) {
        // The header count check keeps later pages from adding a second header.
        if (adapter.headerLayoutCount == 0) {
            headerView.findViewById<TextView>(R.id.textView)
                    .text = "欢迎你来到$s，让我们愉快地开始上课吧～期待遇见更好的你～"
            adapter.addHeaderView(headerView)
        }
    }

    /**
     * 数据请求完成后，添加按钮方法，
     */
    private fun addBottom() {
        // The empty footer container marks the first response; setFooter must run before
        // tv_submit_homework can be found.
        if (findViewById<RelativeLayout>(R.id.footer).childCount == 0) {
            setFooter(R.layout.layout_do_homework)

            findViewById<TextView>(R.id.tv_submit_homework)
                    .setOnClickListener {
                        // Each tap opens a new homework type popup built with the application
                        // context.
                        ChooseHomeworkTypePopup(this@NewCourseListActivity.applicationContext,
                                object : OnItemClickListener {
                                    override fun OnItemClick(position: Int) {
                                    }
                                }
                        ).showPopupWindow()
                    }
        }
    }

    /**
     * 语音播放
     */
    private fun playAudio(position: Int) {
        // Any MusicService playback is paused first. Items that are not type-3 CourseBeans are
        // ignored and leave curPlayingAudioIndex unchanged.
        MusicService.getInstance().pause()
        val item = adapter.data[position]
        if (item is CourseBean && item.type == 3) {
            changAudioIcon(position, true)
            curPlayingAudioIndex = position
            audioPlay.play(item.content)
            recordFileStarted(position)
        }
    }

    /**
     * 停止播放
     */
    private fun stopAudio() {
        // Does nothing when no audio is playing.
        if (curPlayingAudioIndex == -1) return
        val item = adapter.data[curPlayingAudioIndex]
        if (item is CourseBean && item.type == 3) {
            changAudioIcon(curPlayingAudioIndex, false)
            curPlayingAudioIndex = -1
            audioPlay.stop()
        }
    }

    /**
     * 音频播放完成
     */
    override fun onCompletion(mp: MediaPlayer) {
        // The index is saved before it is reset to -1 so that the search for the next clip starts
        // after the finished one.
        val before = curPlayingAudioIndex
        changAudioIcon(curPlayingAudioIndex, false)
        curPlayingAudioIndex = -1
        //判断当前播放音频的下一个
        autoPlayNextAudio(before)
    }

    /**
     * 改变音频播放的图标
     */
    private fun changAudioIcon(index: Int, isPlaying: Boolean) {
        // The range check turns -1 or an out-of-range index into a no-op. With one header, data
        // index 2 is refreshed at adapter position 3.
        if (index >= 0 && index <= adapter.data.size - 1) {
            val item = adapter.data[index]
            if (item is CourseBean && item.type == 3) {
                item.isPlaying = isPlaying
                adapter.notifyItemChanged(index + adapter.headerLayoutCount)
            }
        }
    }

    /**
     * 播放下一个音频
     */
    private fun autoPlayNextAudio(curPlayingIndex: Int) {
        // The last item has no successor. The search casts every later entry to CourseBean. For
        // types [3,1,3], finishing index 0 searches indexes 1 and 2 and then plays index 2.
        if (curPlayingIndex == adapter.data.size - 1) return
        val nextCourseBean = adapter.data.subList(curPlayingIndex + 1, adapter.data.size).firstOrNull { (it as CourseBean).type == 3 }
        if (nextCourseBean != null) {
            val index = adapter.data.indexOf(nextCourseBean)
            if (index != -1)
                playAudio(index)
        }
    }

    /**
     * 初始化播放器脚部分 UI
     */
    private fun initPlayerView(s: String) {
        // The whole setup is skipped when no player view exists.
        if (playerView != null) {
            //扩大点击范围
            ClickUtils.expandClickArea(playerView!!.findViewById<View>(R.id.btnFullScreen), ConvertUtils.dp2px(5f))
            // Pushes the back button row below the status bar, since the page is immersive.
            BarUtils.addMarginTopEqualStatusBarHeight(playerView!!.findViewById<View>(R.id.rl_back_layout))

            // The full-screen button is shown selected, and it acts as back.
            playerView!!.findViewById<View>(R.id.btnFullScreen).isSelected = true
            playerView!!.findViewById<View>(R.id.btnFullScreen).setOnClickListener {
                onBackPressed()
            }
            // Tapping the video area toggles the progress controls.
            playerView!!.findViewById<View>(R.id.fl_video).setOnClickListener {
                playerView!!.findViewById<View>(R.id.progressView).visibility =
                        if (playerView!!.findViewById<View>(R.id.progressView).isShown) View.GONE
                        else View.VISIBLE
            }

            // An idle player starts the URL and shows the loading view until onRenderingStart.
            // Otherwise a selected button resumes and an unselected one pauses. The selected flag
            // flips on every tap while the URL is non-empty: playing, then tap, gives paused and
            // selected; tap again gives resumed and unselected.
            playerView!!.findViewById<View>(R.id.btnPlay).setOnClickListener {
                if (videoPlayer != null) {
                    if (s.isNotEmpty()) {
                        if (videoPlayer!!.isPlayerIdle()) {
                            videoPlayer?.playVideo(s)
                            playerView!!.findViewById<View>(R.id.progressView).visibility = View.VISIBLE
                            playerView!!.findViewById<View>(R.id.loadingView).visibility = View.VISIBLE
                            playerView!!.findViewById<View>(R.id.btnPlay).visibility = View.GONE
                        } else {
                            if (playerView!!.findViewById<View>(R.id.btnPlay).isSelected) {
                                videoPlayer?.resume()
                            } else {
                                videoPlayer?.pause()
                            }
                        }
                        playerView!!.findViewById<View>(R.id.btnPlay).isSelected =
                                !playerView!!.findViewById<View>(R.id.btnPlay).isSelected
                    }
                }
            }

            playerView!!.findViewById<View>(R.id.ivBack).setOnClickListener {
                onBackPressed()
            }
        }

    }

    private fun getList() {

        // Page number and page size come from BaseListActivity state, and onRefresh and onLoadmore
        // set pageNum before calling this.
        val map: MutableMap<String, Any> = ArrayMap()
        map["subClassId"] = subClassId
        map["pageNum"] = pageNum
        map["pageSize"] = size

        RequestHelper.doBaseRequest(this, 0, map, null, Urls.FILE_LIST_SUB_COURSE, object : RequestHelper.OnDataBack<List<CourseBean>?> {
            override fun onData(pData: List<CourseBean>?, hasMore: Boolean?, dataCount: String?) {
                finishRefresh()
                finishLoadmore()
                // A null payload leaves the list, header and button untouched, but finishing the
                // refresh, updating the more-pages flag and adding the end footer still happen.
                pData?.let {
                    addHeader(campTitle)
                    addBottom()
                    val list: MutableList<CourseBean> = ArrayList()
                    list.addAll(it)
                    if (pageNum == 1) {
                        adapter.setNewData(list)
                    } else {
                        adapter.addData(list)
                    }
                }
                // A null hasMore counts as no more pages, and the end footer is added only once.
                setHasMorePages(hasMore ?: false)
                if (hasMore == null || !hasMore) {
                    if (adapter.footerLayoutCount == 0) {
                        adapter.addFooterView(footerView)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                finishRefresh()
                finishLoadmore()
                // Page 1 is never decremented, so a failed first load stays on page 1.
                if (pageNum > 1) pageNum -= 1
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun recordFileStarted(position: Int) {

        // The cast relies on playAudio calling this only for a type-3 CourseBean.
        val item = adapter.data[position] as CourseBean
        val map: MutableMap<String, Any> = ArrayMap()
        map["subCourseId"] = subClassId
        map["fileId"] = item.id
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.RECORD_FILE_STARTED,
                object : RequestHelper.OnDataBack<Boolean?> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                // The position captured at call time is refreshed, offset by the header count.
                item.hasStarted = true
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun getCampaignInfo() {
        val map: MutableMap<String, Any> = ArrayMap()
        map["campId"] = campId
        // The type value 2 is sent as a fixed constant.
        map["type"] = 2
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CAMPAIGN_INFO_V2,
                object : RequestHelper.OnDataBack<GetDetailBean?> {

            override fun onData(pData: GetDetailBean?, hasMore: Boolean?, dataCount: String?) {
                // A null payload leaves circleTitle and courseId at their earlier values.
                pData?.let {
                    circleTitle = it.circleTitle
                    courseId = it.courseId
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }

        })
    }

}
