/*
 * Renders one card per camp student in a list and handles the card's taps. The init block wires
 * child clicks: entrance-letter composition, opening the footprint screen and editing a remark. It
 * also wires a long press that copies the phone number. convert binds each StudentInfo to its row,
 * and submitRemark sends an edited remark to the server. On success, submitRemark writes the
 * remark into the adapter's own data list so the next bind shows it.
 */
package com.ixtanex.kangarooread.assistant_manager.adapter

import android.content.Context
import android.util.ArrayMap
import android.view.View
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.circle.entity.StudentInfo
import com.ixtanex.kangarooread.components.share.EntranceLetterShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.BitmapImagePopup
import com.ixtanex.kangarooread.utils.popup.ClassManagerRemarkPopup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * campId is fixed per adapter and is forwarded to the footprint screen for every student.
 */
class AssistantMemberAdapter(val campId: Int) : CommonAdapter<StudentInfo>(R.layout.item_class_member_manager, arrayListOf()) {
    init {
        // Each branch reads the StudentInfo at the clicked position from the adapter's current
        // data list.
        setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_entrance_letter -> {
                    val item = adapter.data[position] as StudentInfo
                    if (mContext is BaseActivity) (mContext as BaseActivity).showProgressDialog()
                    // The single URL is wrapped in a list for downloadMultiImages. The downloaded
                    // bitmap is read back from this same bean afterwards.
                    val mImageList = arrayOf(ImageBean(item.entranceLetterImage)).toMutableList()
                    // The download and image composition run on the IO dispatcher. Every dialog
                    // and popup call is switched back to Main.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            downloadMultiImages(mImageList)
                        } catch (e: Exception) {
                            // When the download fails, only the progress dialog is closed and no
                            // popup is shown.
                            withContext(Dispatchers.Main) {
                                if (isHostAlive()) (mContext as BaseActivity).dismissProgressDialog()
                            }
                            return@launch
                        }
                        val shareView = EntranceLetterShareView.Builder().apply {
                            backgroundBitmap = mImageList[0].bitmap
                            // The name is left empty unless the student's flag allows it on the
                            // letter.
                            userName = if (item.shouldEntranceLetterShowName) item.realName else ""
                            // One timestamp is formatted four ways: a full date, then year, month
                            // and day separately. MM and dd give two-digit, zero-padded fields.
                            startCampTime = DateUtils.getDate2String(item.startCampTime, "yyyy年MM月dd日")
                            startCampYear = DateUtils.getDate2String(item.startCampTime, "yyyy")
                            startCampMonth = DateUtils.getDate2String(item.startCampTime, "MM")
                            startCampDay = DateUtils.getDate2String(item.startCampTime, "dd")
                        }.build()
                        val bitmap = shareView.createImage()
                        withContext(Dispatchers.Main) {
                            // The coroutine can finish after the activity has closed, so the popup
                            // and dialog calls are skipped when the host is finishing or
                            // destroyed.
                            if (!isHostAlive()) return@withContext
                            if (mContext is BaseActivity) (mContext as BaseActivity).dismissProgressDialog()
                            BitmapImagePopup(mContext as BaseActivity, bitmap).showPopupWindow()
                        }
                    }


                }
                R.id.ll_grade_footprint -> {
                    val item = adapter.data[position] as StudentInfo
                    IntentHelper.showWriteUpgradeFootprintActivity(mContext, campId, item.userId)

                }
                R.id.ll_remark_2 -> {
                    val item = adapter.data[position] as StudentInfo
                    // The popup opens with the current remark and returns the row position with
                    // the new text. That row's id is then submitted.
                    return@setOnItemChildClickListener ClassManagerRemarkPopup(mContext, position, item.assistantRemark, object : ClassManagerRemarkPopup.OnItemClickListener {
                        override fun onItemClick(remark: String, position: Int) {
                            val data = adapter.data[position] as StudentInfo
                            submitRemark(data.id, remark, position)
                        }
                    }).showPopupWindow()
                }
            }
        }
        // Only the phone view reacts. The listener returns true for any view, so the long press is
        // always consumed.
        setOnItemChildLongClickListener { adapter, view, position ->
            if (view.id == R.id.tv_phone) {
                val item = adapter.data[position] as StudentInfo
                AppUtil.copyString(mContext, item.phone)
                AppUtil.showShort("已复制")
            }
            return@setOnItemChildLongClickListener true
        }
    }

    override fun convert(helper: BaseViewHolder, item: StudentInfo?) {
        // A null item leaves the recycled row exactly as it was.
        if (item == null) return
        val avatorView = helper.getView<SimpleDraweeView>(R.id.iv_avator)
        avatorView.setImageURI(item.avator)
        // setGone shows a view when its flag is true and removes it from layout when false. The
        // remark line appears only when a remark exists. The share-picture container appears when
        // either share option does.
        helper.addOnClickListener(R.id.ll_remark_2)
                .setGone(R.id.tv_remark, item.assistantRemark.isNotEmpty())
                .setText(R.id.tv_name, item.userName)
                .setText(R.id.tv_phone, item.phone)
                .setText(R.id.tv_remark, item.assistantRemark)
                .setText(R.id.tv_role, BaseApplication.getInstance().getRoleName(item.role))
                .setImageResource(R.id.tv_time, item.statusImage)
                .setGone(R.id.tv_time, item.needCommitData)
                .addOnLongClickListener(R.id.tv_phone)
                .addOnClickListener(R.id.ll_entrance_letter)
                .addOnClickListener(R.id.ll_grade_footprint)
                .setImageResource(R.id.iv_score, if (item.hasScored == 1) R.mipmap.ic_has_scored else R.mipmap.ic_has_not_scored)
                .setText(R.id.tv_assistant, "所属助教·${item.assistantName}")
                .setGone(R.id.iv_score, item.hasScored > 0)
                .setGone(R.id.rl_exam_data_parent, (item.needCommitData || item.assistantName.isNotEmpty()))
                .setGone(R.id.tv_assistant, item.assistantName.isNotEmpty())
                .setGone(R.id.ll_entrance_letter, item.showEntranceLetter)
                .setGone(R.id.ll_grade_footprint, item.showAssistantWishes)
                .setGone(R.id.ll_share_pic_parent, item.showEntranceLetter || item.showAssistantWishes)
        // Rows are recycled, so the end-alignment rule is set or removed on every bind. Otherwise
        // a row could keep a rule from an earlier student.
        val paramsTv = helper.getView<View>(R.id.tv_assistant).layoutParams as RelativeLayout.LayoutParams
        if (item.needCommitData) {
            paramsTv.addRule(RelativeLayout.ALIGN_PARENT_END)
        } else {
            paramsTv.removeRule(RelativeLayout.ALIGN_PARENT_END)
        }
        // The edited params are assigned back to the view so it lays out again with the new rule.
        helper.getView<View>(R.id.tv_assistant).layoutParams = paramsTv

    }

    private fun isHostAlive(): Boolean {
        // Any context that is not a BaseActivity counts as not alive.
        val activity = mContext as? BaseActivity ?: return false
        return !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * 提交备注
     */
    private fun submitRemark(id: Int, remark: String, position: Int) {
        // The server gets the record id and the new remark text.
        if (mContext is BaseActivity) (mContext as BaseActivity).showProgressDialog()
        val params2 = ArrayMap<String, Any>()
        params2["Id"] = id
        params2["remark"] = remark
        RequestHelper.doBaseRequest(mContext as BaseActivity, 0, params2, null, Urls.SUBMIT_STUDENT_REMARK, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                if (mContext is BaseActivity) (mContext as BaseActivity).dismissProgressDialog()
                // Any non-null result, including false, updates the stored remark and redraws just
                // that row.
                if (pData != null) {
                    (data[position] as StudentInfo).assistantRemark = remark
                    notifyItemChanged(position)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (mContext is BaseActivity) (mContext as BaseActivity).dismissProgressDialog()
                // On failure the local remark stays unchanged, and the server's message is shown
                // if one was returned.
                if (resultStatus != null) AppUtil.showShort(resultStatus.message)
            }
        })
    }
}
