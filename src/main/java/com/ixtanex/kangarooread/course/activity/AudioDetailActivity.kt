package com.ixtanex.kangarooread.course.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.course.entity.AudioBean
import com.ixtanex.kangarooread.course.entity.CourseDetailBean
import com.ixtanex.kangarooread.course.service.AudioService
import com.ixtanex.kangarooread.get_campain.entity.SubClassAudioBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.fresco.showImage

/**
 * Audio detail: TYPE 0 plays the audio list of course `id` (CourseDetailV2Activity), TYPE 1 the
 * audios of book `id` (BookDetailV2Activity); `position` is the audio to start with. Playback goes
 * through MusicService, and AudioService shows the playing notification.
 */
class AudioDetailActivity : CommonActivity() {

    private val id by lazy { intent.getIntExtra("id", 0) }
    private val type by lazy { intent.getIntExtra("TYPE", 0) }
    private var position = 0
    private var courseAudios = mutableListOf<AudioBean>()
    private var bookAudios = mutableListOf<SubClassAudioBean>()

    override fun isImmerse(): Boolean = false

    override fun registerEventbus(): Boolean = false

    override fun getActionBarBackgroundColor(): Int = Color.WHITE

    override fun getActionBarTitle(): String = "音频详情"

    override fun getLayoutId(): Int = R.layout.activity_audio_detail

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = intent.getIntExtra("position", 0)
        findViewById<View>(R.id.iv_play).setOnClickListener(this)
        getAudios()
    }

    // SINGLE_TOP: a new start while on top switches to the asked audio.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val index = intent?.getIntExtra("position", 0) ?: 0
        if (index != position) play(index)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.iv_play) {
            if (MusicService.getInstance().isPlaying) MusicService.getInstance().pause()
            else if (MusicService.getInstance().hasPlayed) MusicService.getInstance().continuePlay()
            else play(position)
            view.isSelected = MusicService.getInstance().isPlaying
        }
    }

    private fun getAudios() {
        showProgressDialog()
        if (type == 1) {
            RequestHelper.doBaseRequest(this, 0, null, arrayOf(id.toString()), Urls.BOOK_AUDIOS,
                object : RequestHelper.OnDataBack<MutableList<SubClassAudioBean>?> {
                    override fun onData(pData: MutableList<SubClassAudioBean>?, more: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        bookAudios = pData ?: mutableListOf()
                        setList(bookAudios.map { it.audioTitle to it.duration })
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.run { AppUtil.showShort(message) }
                    }
                })
        } else {
            RequestHelper.doBaseRequest(this, 0, null, arrayOf(id.toString()), Urls.COURSE_DETAIL,
                object : RequestHelper.OnDataBack<CourseDetailBean> {
                    override fun onData(pData: CourseDetailBean?, more: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        courseAudios = pData?.audioList ?: mutableListOf()
                        setList(courseAudios.map { it.audioTitle to it.durationText })
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.run { AppUtil.showShort(message) }
                    }
                })
        }
    }

    private fun setList(items: List<Pair<String, String>>) {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(applicationContext)
        val adapter = object : CommonAdapter<Pair<String, String>>(R.layout.item_course_detail_audio, items.toMutableList()) {
            override fun convert(helper: BaseViewHolder, item: Pair<String, String>?) {
                item?.run { helper.setText(R.id.tv_audio_name, first).setText(R.id.tv_audio_time, second) }
            }
        }
        adapter.setOnItemClickListener { _, _, index -> play(index) }
        list.adapter = adapter
        if (position in items.indices) play(position)
    }

    private fun play(index: Int) {
        position = index
        val music = MusicService.getInstance() as MusicService<Any>
        val title: String
        val cover: String
        if (type == 1) {
            if (index !in bookAudios.indices) return
            title = bookAudios[index].audioTitle
            cover = ""
            findViewById<TextView>(R.id.tv_content).text = bookAudios[index].content
            music.setCurrentAudio(bookAudios, type, 0, id, 0, index)
            music.setPlaySourceAndPlay(bookAudios)
        } else {
            if (index !in courseAudios.indices) return
            val bean = courseAudios[index]
            title = bean.audioTitle
            cover = bean.thumbnail
            findViewById<TextView>(R.id.tv_content).text = bean.content
            music.setCurrentAudio(bean, type, 0, id, 0, index)
            music.setPlaySourceAndPlay(bean)
            startService(Intent(this, AudioService::class.java).apply {
                putExtra("bean", bean)
                putExtra("id", id)
                putExtra("INDEX", index)
                putExtra("TYPE", type)
            })
        }
        findViewById<TextView>(R.id.tv_title).text = title
        if (cover.isNotEmpty()) showImage(findViewById<SimpleDraweeView>(R.id.sd_cover_img), cover, BaseActivity.screenWidth)
        findViewById<View>(R.id.iv_play).isSelected = true
    }
}
