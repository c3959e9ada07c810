/*
 * Closes this screen when the upload button is tapped and broadcasts an UploadExamAudio notice on
 * the default EventBus, which any subscriber registered elsewhere can receive.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.os.Bundle
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.lihang.ShadowLayout
import org.greenrobot.eventbus.EventBus

class ExamAudioTestActivity: CommonActivity(){
    /**
     * This screen posts events but declares no subscriber methods of its own.
     */
    override fun registerEventbus()= false

    override fun getActionBarTitle()="上传口试音频"

    override fun showBackBtn()=true

    override fun getActionBarBackgroundColor()=0

    override fun showActionBar()=true

    override fun isImmerse()=true

    override fun getLayoutId()=R.layout.activity_exam_audio_test

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Calling finish() first still lets the post below run, because finish only schedules the
        // activity's teardown.
        findViewById<ShadowLayout>(R.id.sl_upload_audio).setOnClickListener {
            finish()
            EventBus.getDefault().post(EventBusNotice.UploadExamAudio(""))
        }

    }
}
