/*
 * Shows one sub-class's course items (text, images, audio, video entries and links) in a list
 * fragment and plays its audio items inline, one at a time. setData asks the base list class to
 * fetch every item in one page, and its JSON hook adds the welcome header and the homework footer
 * on first load. Item clicks are routed by child view id and item type, and `curPlayingAudioIndex`
 * is the shared state behind which row shows as playing. When an audio finishes, the next audio
 * item below it starts automatically. EventBus search results scroll to a matching item and make
 * its row flash.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.IPlayer
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.get_campain.adapter.NewCourseAdapter
import com.ixtanex.kangarooread.get_campain.entity.CourseBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.audio.AudioPlayer
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.video.AliPlayerUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PodcastModeFragment : BaseAutoSetDataListFragment(), OnAudioStateChangeListener, IPlayer.OnRenderingStartListener, IPlayer.OnCompletionListener {
    override fun registerEventbus(): Boolean {
        return true
    }

    companion object {
        /**
         * Packs the arguments under short keys, and onCreateView reads them back under the same
         * keys, so a change to any key must be made in both places.
         */
        fun newInstance(subClassId: Int,campId:Int,courseId:Int,campTitle: String, circleTitle:String, hasHomework:Boolean,haveExercise:Boolean):PodcastModeFragment {
            val podcastModeFragment = PodcastModeFragment()
            val bundle = Bundle()
            bundle.putInt("id",subClassId)
            bundle.putInt("id_",campId)
            bundle.putInt("id__",courseId)
            bundle.putString("TITLE",campTitle)
            bundle.putString("TITLE_",circleTitle)
            bundle.putBoolean("FLAG",hasHomework)
            bundle.putBoolean("FLAG_",haveExercise)
            podcastModeFragment.arguments = bundle
            return podcastModeFragment
        }
    }
    private var subClassId: Int = 0
    private var campId:Int = 0
    private var courseId:Int = 0
    private var campTitle: String = ""
    private var circleTitle: String = ""
    private var hasHomework = false
    private var haveExercise = false//是否有课后讲解与课后讲义
    private var curPlayingAudioIndex = -1
    private var videoPlayer: AliPlayerUtils? = null
    private var playerView: View? = null
    private val adapter: NewCourseAdapter by lazy { NewCourseAdapter() }
    private val audioPlay: AudioPlayer by lazy { AudioPlayer() }
    private val headerView: View by lazy { LayoutInflater.from(activity).inflate(R.layout.header_new_course_list,view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false) }
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setFooterView(): View? {
        return LayoutInflater.from(activity).inflate(R.layout.empty_layout_20dp,view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)
    }

    override fun setEmptyView(): View {
        return LayoutInflater.from(activity).inflate(R.layout.empty_textview,view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    /**
     * Both refresh and load-more are switched off in init, so these run only if a caller turns
     * them back on. Each resets or advances the page and then fetches again.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) {
        pageNum = 1
        setData()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        pageNum += 1
        setData()
    }

    /**
     * Arguments are copied into fields before super.onCreateView, because the base class later
     * calls initView and setData, which read these fields. Missing title strings fall back to "".
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null){
            subClassId = arguments!!.getInt("id")
            campId= arguments!!.getInt("id_")
            courseId= arguments!!.getInt("id__")
            campTitle = arguments!!.getString("TITLE")?:""
            circleTitle = arguments!!.getString("TITLE_")?:""
            hasHomework = arguments!!.getBoolean("FLAG")
            haveExercise = arguments!!.getBoolean("FLAG_")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    override fun initData() {

    }

    /**
     * init must run before setData so the page size, the empty text and the audio listener are set
     * first. setOnClick comes last because it only binds handlers on the adapter.
     */
    override fun initView() {
        init()
        setData()
        setOnClick()

    }
    private fun init(){
        size = 500//请求所有，由自己决定是否显示
        emptyView?.let { it.findViewById<TextView>(R.id.empty_text).text = "无相关数据" }
        setEnableRefresh(false)
        setEnableLoadmore(false)
        stopAnimator()
        setBackgroundColor(Color.parseColor("#F6F7FA"))
        audioPlay.setOnAudioStateChangeListener(this)
    }

    /**
     * Sends the sub-class id with the page number and size. The OnHandleJson hook returns the data
     * unchanged, so its only job is to add the header and footer once a response arrives.
     */
    private fun setData(){
        val params = ArrayMap<String,Any>()
        params["subClassId"] = subClassId
        params["pageNum"] = pageNum
        params["pageSize"] = size
        getMultiList(true,0,params,null,Urls.FILE_LIST_SUB_COURSE,object : OnHandleJson<List<CourseBean>,CourseBean>{
            override fun onHandle(pData: List<CourseBean>?): List<CourseBean>? {
                addHeader()
                addBottom()
                return pData
            }
        })
    }
    private fun setOnClick(){
        // Every branch reads `adapter.data[position]` with the data position the adapter passes
        // in. notifyItemChanged calls add headerLayoutCount because the RecyclerView's own
        // positions count the header row too.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.fl_video->{
                    if (activity == null){
                        return@setOnItemChildClickListener
                    }
                    val bean = adapter.data[position]
                    if (bean !is CourseBean)
                        return@setOnItemChildClickListener
                    // A video entry opens its content in a new activity. Inline audio and the
                    // music service are paused first so the two do not play over each other.
                    if (bean.type == 4){
                        if (bean.content.isNotEmpty()){
                            stopAudio()//视频播放得停掉音频
                            MusicService.getInstance().pause()
                            IntentHelper.showNewCourseListActivity(context,bean.content)
                        }
                    }
                }
                R.id.iv_large ->{
                    val bean = adapter.data[position]
                    if (bean !is CourseBean)
                        return@setOnItemChildClickListener
                    if (bean.type == 2){
                        // Builds the list of image URLs from the type-2 items only, then finds
                        // where this image sits in it. For data types [1,2,3,2], tapping position
                        // 3 gives images [a,b] and start index 1. Duplicate URLs resolve to the
                        // first match, and -1 falls back to 0.
                        val indexOf = adapter.data.filter { (it as CourseBean).type == 2 }.map { (it as CourseBean).content }.indexOf(bean.content)
                        IntentHelper.showImagePreviewActivity(context, adapter.data.filter { (it as CourseBean).type == 2 }.map { (it as CourseBean).content },if (indexOf != -1) indexOf else 0)
                    }
                }

                // Not playing: start this row. Playing this same row: stop it, which toggles it
                // off. Playing another row: stop that one and then start this one, so at most one
                // audio plays.
                R.id.ll_audio->{//播放/暂停（如果别的音频播放中,停掉别的音频）
                    if (!audioPlay.isPlaying){
                        playAudio(position)
                    }else{
                        if (position == curPlayingAudioIndex){
                            stopAudio()
                        }else{
                            stopAudio()
                            playAudio(position)
                        }
                    }
                }
                R.id.ll_link->{//跳转链接
                    val bean = adapter.data[position]
                    if (bean !is CourseBean)
                        return@setOnItemChildClickListener
                    if (bean.type == 5){
                        stopAudio()
                        IntentHelper.jumpRedirectUrl(context,bean.redirectType,bean.redirectUrlParams,"")
                    }
                }
                R.id.tv_show_text->{//显示文字
                    val bean = adapter.data[position]
                    if (bean !is CourseBean)
                        return@setOnItemChildClickListener
                    if (bean.type == 3){
                        // The flag lives on the bean, so the text stays shown when the row is
                        // rebound until the data is fetched again.
                        bean.showAudioText = true
                        adapter.notifyItemChanged(position+adapter.headerLayoutCount)
                    }
                }
            }
        }
        // Long-press copies a text body (type 1) or an audio's `context` text (type 3). The
        // listener always returns true so the long click is consumed, including when the bean is
        // not a CourseBean.
        adapter.setOnItemChildLongClickListener { adapter, view, position ->
            when(view.id){
                R.id.audio_content->{
                    val bean = adapter.data[position]
                    if (bean !is CourseBean)
                        return@setOnItemChildLongClickListener true
                    if (bean.type == 3){
                        AppUtil.copyString(context, bean.context)
                        AppUtil.showShort("已复制")
                    }
                }
                R.id.content->{
                    val bean = adapter.data[position]
                    if (bean !is CourseBean)
                        return@setOnItemChildLongClickListener true
                    if (bean.type == 1){
                        AppUtil.copyString(context, bean.content)
                        AppUtil.showShort("已复制")
                    }
                }
            }
            true
        }
    }

    /**
     * Guarded by headerLayoutCount so a second fetch does not add the header again.
     */
    private fun addHeader(){
        if (adapter.headerLayoutCount == 0){
            (headerView.findViewById<TextView>(R.id.tv_title)).text = "欢迎你来到$campTitle，让我们愉快地开始上课吧～期待遇见更好的你～"
            adapter.addHeaderView(headerView)
        }
    }
    /**
     * A non-empty footer container means the homework layout was already inflated. Skipping it
     * avoids stacking a second copy and binding the listeners twice.
     */
    private fun addBottom(){
        if (view!!.findViewById<RelativeLayout>(R.id.footer).childCount > 0){
            //说明已经添加了
        }else{
            setFooter(R.layout.layout_do_homework)
            // The button label depends on whether homework was already submitted. The popup's
            // chosen position is passed on as the post type, together with the camp, course and
            // sub-class ids.
            view!!.findViewById<TextView>(R.id.tv_submit_homework).text = if (hasHomework) "已学习,再次打卡" else "学习打卡"
            view!!.findViewById<TextView>(R.id.tv_submit_homework).setOnClickListener {
                ChooseHomeworkTypePopup(activity!!,object :OnItemClickListener{
                    override fun OnItemClick(position: Int) {
                        IntentHelper.showSendPostActivity(IntentHelper.get2680PostParams(campId,courseId,subClassId,circleTitle,position,haveExercise))
                    }
                }).showPopupWindow()
            }
            view!!.findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
                IntentHelper.showSearchSubClassItemActivity(activity!!,subClassId)
            }
        }

    }
    /**
     * Reports to the server that this file was started, on every play. On success it marks the
     * bean and redraws its row; on failure it shows the server message if there is one.
     */
    private fun recordFileStarted(position: Int){
        val bean = adapter.data[position] as CourseBean
        val params = ArrayMap<String,Any>()
        params["subCourseId"] = subClassId
        params["fileId"] = bean.id
        RequestHelper.doBaseRequest(context!!,0,params,null,Urls.RECORD_FILE_STARTED
                ,object : RequestHelper.OnDataBack<Boolean>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                bean.hasStarted = true
                adapter.notifyItemChanged(position+adapter.headerLayoutCount)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Pauses the video only if it is playing, so onResume resumes only a paused player. Audio
     * keeps playing through pause and stops only in onDestroy.
     */
    override fun onPause() {
        super.onPause()
        videoPlayer?.let {
            if (it.isPlayerPlaying()){
                it.pause()
            }
        }
    }
    override fun onResume() {
        super.onResume()
        videoPlayer?.let {
            if (it.isPlayerPause()){
                it.resume()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        audioPlay.stop()
    }

    override fun onPrepared(mp: MediaPlayer) {

    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {

    }

    /**
     * Video finished: stop the player, mark the play button as selected and hide the loading view.
     * It runs only when both the player and its row view exist.
     */
    override fun onCompletion() {
        if (videoPlayer != null && playerView != null){
            videoPlayer?.stopVideo()
            playerView?.findViewById<View>(R.id.fl_video_play)?.isSelected = true
            playerView?.findViewById<View>(R.id.loading)?.visibility = View.GONE
        }
    }

    /**
     * The first frame has rendered, so the duration is now available. It sets the seek bar maximum
     * and the duration label, hides the cover and shows the play control.
     */
    override fun onRenderingStart() {
        if (videoPlayer != null && playerView != null){
            playerView?.findViewById<SeekBar>(R.id.videoStrap)?.max = videoPlayer!!.getDuration()
            playerView?.findViewById<TextView>(R.id.videoDuration)?.text = AppUtil.parseVideoTime(videoPlayer!!.getDuration())
            playerView?.findViewById<View>(R.id.v_cover)?.visibility = View.GONE
            playerView?.findViewById<View>(R.id.fl_video_play)?.visibility = View.VISIBLE
        }
    }

    /**
     * Audio finished. The index is saved before it is reset to -1, because autoPlayNextAudio needs
     * the row that just ended to find the next audio after it.
     */
    override fun onCompletion(mp: MediaPlayer) {
        val index = curPlayingAudioIndex
        changAudioIcon(index,false)
        curPlayingAudioIndex = -1
        autoPlayNextAudio(index)
    }
    /**
     * Pauses the shared MusicService before playing, and acts only on type-3 items, so a tap on
     * anything else does not change the playing state.
     */
    private fun playAudio(position:Int){
        MusicService.getInstance().pause()
        val any = adapter.data[position]
        if (any is CourseBean && any.type == 3){
            changAudioIcon(position,true)
            curPlayingAudioIndex = position
            audioPlay.play(any.content)
            recordFileStarted(position)
        }
    }
    /**
     * -1 is the "nothing playing" marker. The index is cleared and the player is stopped only if
     * the row at that index is still an audio item.
     */
    fun stopAudio(){
        val position = curPlayingAudioIndex
        if (position == -1)
            return
        val any = adapter.data[position]
        if (any is CourseBean && any.type == 3){
            changAudioIcon(position,false)
            curPlayingAudioIndex = -1
            audioPlay.stop()
        }
    }

    /**
     * Out-of-range indexes are ignored, which includes -1 from onCompletion when nothing was
     * playing. Only type-3 beans get the flag, which the adapter uses to draw the play or pause
     * icon.
     */
    private fun changAudioIcon(index:Int,isPlaying:Boolean){
        if (index < 0 || index > adapter.data.size-1){
            return
        }
        val any = adapter.data[index]
        if (any is CourseBean && any.type == 3){
            any.isPlaying = isPlaying
            adapter.notifyItemChanged(index+adapter.headerLayoutCount)
        }
    }
    /**
     * Searches the items after the finished one for the first audio. For types [3,1,3,2,3] with
     * index 2 finished, the search covers [2,3] and finds index 4. Returning early on the last
     * index avoids an empty search. Every item is cast to CourseBean here.
     */
    private fun autoPlayNextAudio(curPlayingIndex:Int){
        if (curPlayingIndex == adapter.data.size-1)
            return
        // indexOf compares with equality and returns the first match, so a bean equal to an
        // earlier one would resolve to that earlier position.
        val result = adapter.data.subList(curPlayingIndex+1,adapter.data.size).firstOrNull { (it as CourseBean).type == 3 } ?:return
        val indexOf = adapter.data.indexOf(result)
        if (indexOf == -1)
            return
        else{
            playAudio(indexOf)
        }
    }

    /**
     * Fades from alpha 1.0 to 0.1 and back. repeatCount 3 with REVERSE gives 4 passes of 500 ms
     * each, about 2 seconds in all, and it ends back at 1.0.
     */
    private fun setAnimation(view:View){
        val animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.1f)
        animator.interpolator = LinearInterpolator()
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = 3
        animator.duration = 500
        animator.start()
    }
    /**
     * Runs on the main thread because it scrolls and animates views. The event carries the id of
     * an item picked on the search screen, and unknown ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshDepositList(params: EventBusNotice.ScrollToSearchItem){
        val search_item = adapter.data.firstOrNull { it is CourseBean && it.id == params.id }?:return
        val index = adapter.data.indexOf(search_item)
        if (index != -1){
            scrollToPosition(index+adapter.headerLayoutCount)
            Logs.loge("podcast","scroll over")
            // Waits 200 ms after scrolling so the target row has time to be laid out. If
            // findViewByPosition still returns null, the row simply does not flash.
            view!!.findViewById<RecyclerView>(R.id.recyclerView).postDelayed({
                val view = this@PodcastModeFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(index + adapter.headerLayoutCount)
                if (view != null){
                    Logs.loge("podcast","view != null")
                    setAnimation(view)
                }
            },200)
        }
    }
}
