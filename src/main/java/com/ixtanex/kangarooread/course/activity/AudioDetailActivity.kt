/*
 * Plays one audio at a time from a list that is fetched for a course or a book, with a play/pause
 * button and a tappable list below it. getAudios fills the shared `audios` list from one of two
 * requests, and setAudios refreshes the adapter and starts the audio at `position`. play is the
 * single path into playback: it updates the header, hands the bean to MusicService and starts
 * AudioService with the same id, index and type. `position` is read by onNewIntent and the play
 * button and is written only by play, so it names the last audio that play accepted.
 */
package com.ixtanex.kangarooread.course.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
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
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.showImage
import kotlinx.android.synthetic.main.activity_audio_detail.*

/**
 * Audio detail: TYPE 0 plays the audio list of course `id` (CourseDetailV2Activity), TYPE 1 the
 * audios of book `id` (BookDetailV2Activity); `position` is the audio to start with. Playback goes
 * through MusicService, and AudioService shows the playing notification.
 */
class AudioDetailActivity : CommonActivity() {

    // id and type are read lazily from the launching intent and kept for the life of the activity;
    // onNewIntent changes only position, never these two.
    private val id by lazy { intent.getIntExtra("id", 0) }
    private val type by lazy { intent.getIntExtra("TYPE", 0) }
    // Index into audios of the current audio. It starts from the "position" extra and afterwards
    // changes only inside play, after play's range check.
    private var position = 0
    // Backing list for the adapter. setAudios clears and refills this same instance, so the
    // adapter sees new items without being replaced.
    private val audios = mutableListOf<AudioBean>()

    override fun isImmerse(): Boolean = false

    override fun registerEventbus(): Boolean = false

    override fun getActionBarBackgroundColor(): Int = Color.WHITE

    override fun getActionBarTitle(): String = "音频详情"

    override fun getLayoutId(): Int = R.layout.activity_audio_detail

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before getAudios so that setAudios can start the requested audio once the list
        // arrives. An index past the end of the list plays nothing.
        position = intent.getIntExtra("position", 0)
        iv_play.setOnClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = object : CommonAdapter<AudioBean>(R.layout.item_course_detail_audio, audios) {
            override fun convert(helper: BaseViewHolder, item: AudioBean?) {
                item?.run {
                    helper.setText(R.id.tv_audio_name, audioTitle)
                        .setText(R.id.tv_audio_time, durationText)
                }
            }
        }
        (recyclerView.adapter as CommonAdapter<*>).setOnItemClickListener { _, _, index -> play(index) }
        // The list arrives asynchronously, so until it does, a tap on the play button or a new
        // intent reaches play with an empty list and returns at its range check.
        getAudios()
    }

    // SINGLE_TOP: a new start while on top switches to the asked audio.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing extra gives 0, so a new start without "position" switches to the first audio
        // unless that audio is already current.
        val index = intent?.getIntExtra("position", 0) ?: 0
        // Asking for the current index again leaves the running playback alone instead of
        // restarting it.
        if (index != position) play(index)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.iv_play) {
            // There are three cases: if the player is playing it pauses, if it has played before
            // it continues, and otherwise it starts the audio at position. The state read here
            // belongs to the MusicService singleton, not to this screen.
            if (MusicService.getInstance().isPlaying) {
                MusicService.getInstance().pause()
            } else if (MusicService.getInstance().hasPlayed) {
                MusicService.getInstance().continuePlay()
            } else {
                play(position)
            }
            // The button's selected state mirrors isPlaying as read after the call above.
            view.isSelected = MusicService.getInstance().isPlaying
        }
    }

    private fun getAudios() {
        showProgressDialog()
        // Type 1 loads the book's audio list and converts each item; any other type reads
        // audioList from the course detail.
        if (type == 1) {
            RequestHelper.doBaseRequest(this, 0, null, arrayOf(id.toString()), Urls.BOOK_AUDIOS,
                object : RequestHelper.OnDataBack<MutableList<SubClassAudioBean>?> {
                    override fun onData(pData: MutableList<SubClassAudioBean>?, more: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // Type 1 items are the book's audios (type 2 its videos).
                        setAudios(pData.orEmpty().filter { it.type == 1 }.map {
                            // Each converted bean gets the subtitle as its content and the
                            // duration in seconds formatted by DateUtils.formatTimeS. No thumbnail
                            // is copied here.
                            AudioBean().apply {
                                audioTitle = it.audioTitle
                                content = it.audioSubtitle
                                audioUrl = it.audioUrl
                                durationText = DateUtils.formatTimeS(it.duration.toLong())
                                this.id = it.id
                            }
                        })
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
                        // A null body gives an empty list, so setAudios clears the screen's list
                        // and play does nothing.
                        setAudios(pData?.audioList.orEmpty())
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.run { AppUtil.showShort(message) }
                    }
                })
        }
    }

    private fun setAudios(list: List<AudioBean>) {
        audios.clear()
        audios.addAll(list)
        recyclerView.adapter?.notifyDataSetChanged()
        // This is what starts playback once the list has loaded, at the index that came from the
        // extras.
        play(position)
    }

    private fun play(index: Int) {
        // The guard covers an empty list and stale indexes from the extras or onNewIntent;
        // position stays unchanged when it returns.
        if (index !in audios.indices) return
        position = index
        val bean = audios[index]
        tv_title.text = bean.audioTitle
        tv_content.text = bean.content
        if (bean.thumbnail.isNotEmpty()) showImage(sd_cover_img, bean.thumbnail, BaseActivity.screenWidth)
        // MusicService records this audio together with type, id and index before
        // setPlaySourceAndPlay starts it.
        MusicService.getInstance().setCurrentAudio(bean, type, 0, id, 0, index)
        MusicService.getInstance().setPlaySourceAndPlay(bean)
        iv_play.isSelected = true
        // AudioService receives the same bean, id, index and type that MusicService was given,
        // under the extras "bean", "id", "INDEX" and "TYPE".
        startService(Intent(this, AudioService::class.java).apply {
            putExtra("bean", bean)
            putExtra("id", id)
            putExtra("INDEX", index)
            putExtra("TYPE", type)
        })
    }
}
