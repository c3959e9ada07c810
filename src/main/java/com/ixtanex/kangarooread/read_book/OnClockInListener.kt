/*
 * Lists the callbacks a check-in reading session uses to reach its host. Through them it can end
 * the screen, play mission sounds, drive audio recording and show points or common dialogs. It can
 * also post or save a finished mission, passing its daily id, duration, post id and record id.
 */
package com.ixtanex.kangarooread.read_book

import com.ixtanex.kangarooread.score.entity.CommitBean
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent

interface OnClockInListener {

    fun onFinishActivity()
    /**
     * isRecordMode and hasPost tell the host how the mission was done and whether a post exists.
     */
    fun onMissionComplete(dailyId: Int, duration: Int, hasPost: Boolean, isRecordMode: Boolean, postId: Int, recordId: Int)
    fun onPlayMissionStartMusic()
    fun onPlayMissionCompleteMusic()
    fun onAudioRecordStart()
    fun onAudioRecordStop()
    fun onAudioRecordPause()
    fun onAudioRecordResume()
    /**
     * The host supplies the current check-in mode as a plain Int.
     */
    val clockInMode: Int
    fun onNonePointsPopupShow()
    fun onGetPointsPopupShow(bean: CommitBean)
    fun onGetBothPointsPopupShow(bean: CommitBean)
    fun onGetStoryTimePointsPopupShow(bean: CommitBean)
    fun onSendRecordPost(dailyId: Int, duration: Int, postId: Int, recordId: Int)
    fun onSaveDrafts(dailyId: Int, duration: Int, postId: Int, recordId: Int)

    fun onCommonDialogFragmentShow(content: DialogContent, listener: CommonDialogFragment.OnEnterListener)
    /**
     * This overload also takes a listener that runs when the dialog is dismissed.
     */
    fun onCommonDialogFragmentShow(content: DialogContent, listener: CommonDialogFragment.OnEnterListener, onDismissListener: CommonDialogFragment.OnDismissListener)
    fun setMissionRecordId(recordId: Int)

    fun showGetPointsPopup(recordId:Int)
    /**
     * 发送打卡内容的弹窗
     */
    fun onSendPostPopupShow(dailyId: Int, duration: Int, postId: Int, recordId: Int)
    fun saveLocalAudioCache(duration: Int, dailyId: Int)
}
