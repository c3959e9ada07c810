/*
 * Renders one camp stage per row and, inside each row, a nested list of that stage's sub-courses:
 * lessons, exams, mock exams and certificate download. Styles, visibility and tap routing are
 * chosen from numeric type and status codes. The outer rows only display state; the title tap
 * itself is handled by Get2680CourseFragment, which toggles isSelected and rebinds the row. Each
 * bind builds a fresh inner adapter over the stage's subCourseList and attaches its two click
 * listeners. Rendering and routing both read the owning fragment's detailBean, and routing also
 * reads its originalCampId and host activity, so both follow whatever setDatas last stored.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.activity.Get2680DetailActivity
import com.ixtanex.kangarooread.get_campain.entity.StageBean
import com.ixtanex.kangarooread.get_campain.entity.SubClassBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.date.DateUtils

class StageAdapter(
    private val fragment: Get2680CourseFragment,
    list: MutableList<StageBean>
) :
    CommonAdapter<StageBean>(R.layout.item_course_2680, list) {
    override fun convert(helper: BaseViewHolder, item: StageBean?) {
        item?.run {
            // rl_title is registered as a child click so the fragment's listener receives it; the
            // sub-list shows only while isSelected is false, and iv_nearly_start only for a
            // recentCourse stage.
            helper?.addOnClickListener(R.id.rl_title)
                ?.setGone(R.id.rv_sublist, !isSelected)
                ?.setGone(R.id.iv_nearly_start, recentCourse)
                ?.setImageResource(
                    R.id.iv_stage_status,
                    when (status) {
                        // Stage status 0 shows a lock and 2 a finished mark; any other value
                        // counts as unfinished.
                        0 -> R.mipmap.ic_lock
                        2 -> R.mipmap.ic_stage_finished
                        else -> R.mipmap.ic_stage_unfinished
                    }
                )
            // The title is bold dark grey; the estimated time is appended in light grey after two
            // spaces, and only when it is non-empty.
            SpanUtils.with(helper?.getView<TextView>(R.id.tv_stage_title))
                .append(title).setForegroundColor(Color.parseColor("#333333")).setBold()
                .apply { if (estimatedTime.isNotEmpty()) append("  $estimatedTime").setForegroundColor(Color.parseColor("#999999")) }
                .create()
            // The arrow sits at 0 degrees while collapsed and turns to 180 while expanded.
            helper?.getView<View>(R.id.iv_expand)?.rotation = if (isSelected) 0f else 180f

            // Nested scrolling is off so that scroll gestures go to the outer list rather than the
            // inner one.
            helper?.getView<RecyclerView>(R.id.rv_sublist)?.isNestedScrollingEnabled = false
            //子课程列表
            if (helper?.getView<RecyclerView>(R.id.rv_sublist)?.layoutManager == null) {
                helper?.getView<RecyclerView>(R.id.rv_sublist)?.layoutManager =
                    LinearLayoutManager(fragment.context)
            }
            // A new adapter is built on every bind, so the listeners set below belong to this bind
            // only and must be attached again each time.
            helper?.getView<RecyclerView>(R.id.rv_sublist)!!.adapter =
                object :
                    CommonAdapter<SubClassBean>(
                        R.layout.item_course_subclass_2680,
                        subCourseList
                    ) {
                    // Null sub-courses are skipped; item below still refers to the enclosing
                    // stage.
                    override fun convert(helper: BaseViewHolder, subClass: SubClassBean?) {
                        subClass?.run {
                            // The star shows whether the item is learned, and is a child click
                            // target handled by the hint listener further down.
                            helper?.setImageResource(
                                R.id.iv_star,
                                if (hasLearn) R.mipmap.ic_subclass_finished else R.mipmap.ic_subclass_unfinished
                            )?.addOnClickListener(R.id.iv_star)
                            //卡片整体风格
                            if (type == 4 || type == 5 || type == 7 || type == 8 || isMakeUpOralMockExam || isMakeUpWrittenMockExam || isMakeUpOralExam || isMakeUpWrittenExam) {
                                if (examStatus == 1) {
                                    helper?.setBackgroundRes(
                                        R.id.rl_root,
                                        R.drawable.bg_f1f2f5_5dp
                                    )
                                        ?.setTextColor(
                                            R.id.tv_course_time,
                                            Color.parseColor("#999999")
                                        )
                                        ?.setTextColor(
                                            R.id.tv_course_title,
                                            Color.parseColor("#999999")
                                        )
                                } else {
                                    helper?.setBackgroundRes(R.id.rl_root, R.drawable.bg_white_5dp)
                                        ?.setTextColor(
                                            R.id.tv_course_time,
                                            Color.parseColor("#FFB104")
                                        )
                                        ?.setTextColor(
                                            R.id.tv_course_title,
                                            Color.parseColor("#666666")
                                        )
                                }

                            } else {
                                if (status == 1) {
                                    helper?.setBackgroundRes(R.id.rl_root, R.drawable.bg_white_5dp)
                                        ?.setTextColor(
                                            R.id.tv_course_time,
                                            Color.parseColor("#FFB104")
                                        )
                                        ?.setTextColor(
                                            R.id.tv_course_title,
                                            Color.parseColor("#666666")
                                        )
                                } else {
                                    helper?.setBackgroundRes(
                                        R.id.rl_root,
                                        R.drawable.bg_f1f2f5_5dp
                                    )
                                        ?.setTextColor(
                                            R.id.tv_course_time,
                                            Color.parseColor("#999999")
                                        )
                                        ?.setTextColor(
                                            R.id.tv_course_title,
                                            Color.parseColor("#999999")
                                        )
                                }
                            }
                            // Mock exams (types 7, 8 or a make-up mock flag) use a reduced card.
                            // Lesson markers are hidden; the lock shows for examStatus 1; a "去模拟"
                            // button and the exam time show for 2; an ended notice shows for 5.
                            // The unstarted time shows when there is an exam time string or a
                            // positive start time.
                            if (type == 7 || type == 8 || isMakeUpOralMockExam || isMakeUpWrittenMockExam) {
                                // The bottom part shows on every sub-course except the last: with
                                // three items, positions 0 and 1 show it and position 2 hides it.
                                helper?.setGone(R.id.bottom, helper.adapterPosition != item!!.subCourseList.size - 1)
                                    ?.setText(R.id.tv_course_title, title)
                                    ?.setText(
                                        R.id.tv_course_time,
                                        DateUtils.getDate2String(startTime.toLong(), "MM月dd日 HH:mm")
                                    )
                                    ?.setGone(R.id.iv_dot, false)
                                    ?.setGone(R.id.tv_last_learn, false)
                                    ?.setGone(R.id.iv_normal_arrow, false)
                                    ?.setGone(R.id.ll_lock_course, examStatus == 1)
                                    ?.setGone(R.id.ll_lock_exam, false)
                                    ?.setText(R.id.tv_start_exam, "去模拟")
                                    ?.setGone(R.id.fl_start_exam, examStatus == 2)
                                    ?.setGone(R.id.tv_exam_time, examStatus == 2)
                                    ?.setText(R.id.tv_course_time_unstarted, "考试时间\n$examTimeStr")
                                    ?.setGone(R.id.tv_show_score, false)
                                    ?.setGone(R.id.tv_show_score_date, examStatus == 5)
                                    ?.setText(R.id.tv_show_score_date, "模拟考已结束")
                                    ?.setGone(R.id.sl_make_license, false)
                                    ?.setText(R.id.tv_exam_time, examTimeStr)
                                    ?.setGone(
                                        R.id.tv_course_time_unstarted,
                                        examTimeStr.isNotEmpty() || startTime.toLong() > 0
                                    )
                                    ?.setGone(R.id.ll_start_time, examTimeStr.isNotEmpty() || startTime.toLong() > 0)
                            } else {
                                // Other items show the start date, or "报名解锁" when startTime is not
                                // positive. The homework dot and last-learned tag follow their
                                // flags. The arrow shows only for types 1–3 with status 1, and the
                                // course lock for types 1, 2, 3 or 6 with status 2. For real exams
                                // (4, 5 or a make-up exam flag), examStatus 1 shows the exam lock,
                                // 2 the start button, 3 the result date and 4 the score link. That
                                // date comes from the camp's detailBean for types 4 and 5, but
                                // from the item itself for make-up exams. Type 6 with status 1
                                // shows the certificate entry.
                                helper?.setGone(R.id.bottom, helper.adapterPosition != item!!.subCourseList.size - 1)
                                    ?.setText(R.id.tv_course_title, title)
                                    ?.setText(
                                        R.id.tv_course_time,
                                        if (startTime.toLong() > 0) DateUtils.getDate2String(
                                            startTime.toLong(),
                                            "MM月dd日 HH:mm"
                                        ) else "报名解锁"
                                    )
                                    ?.setGone(R.id.iv_dot, hasHomework)
                                    ?.setGone(R.id.tv_last_learn, lastLearn)
                                    ?.setGone(
                                        R.id.iv_normal_arrow,
                                        (type == 1 || type == 2 || type == 3) && status == 1
                                    ) //正常显示箭头
                                    ?.setGone(
                                        R.id.ll_lock_course,
                                        (type == 1 || type == 2 || type == 3 || type == 6) && status == 2
                                    )
                                    ?.setText(
                                        R.id.tv_course_time_unstarted,
                                        "${DateUtils.getDate2String(startTime.toLong(), "MM月dd日 HH:mm")}解锁"
                                    )
                                    ?.setGone(
                                        R.id.ll_lock_exam,
                                        (type == 4 || type == 5 || isMakeUpOralExam || isMakeUpWrittenExam) && examStatus == 1
                                    )
                                    ?.setGone(
                                        R.id.fl_start_exam,
                                        (type == 4 || type == 5 || isMakeUpOralExam || isMakeUpWrittenExam) && examStatus == 2
                                    )
                                    ?.setGone(
                                        R.id.tv_show_score,
                                        (type == 4 || type == 5 || isMakeUpOralExam || isMakeUpWrittenExam) && examStatus == 4
                                    )
                                    ?.setGone(
                                        R.id.tv_show_score_date,
                                        (type == 4 || type == 5 || isMakeUpOralExam || isMakeUpWrittenExam) && examStatus == 3
                                    )
                                    ?.setText(
                                        R.id.tv_show_score_date,
                                        "${DateUtils.getDate2String(if (type == 4 || type == 5) fragment.detailBean.publishResultTime else publishResultTime, "MM月dd日")} 公布成绩"
                                    )
                                    ?.setGone(
                                        R.id.sl_make_license,
                                        status == 1 && type == 6
                                    )
                                    ?.setText(R.id.tv_exam_time, examTimeStr)
                                    ?.setText(R.id.tv_exam_time_unstarted, "考试时间\n$examTimeStr")
                                    ?.setGone(R.id.tv_exam_time_unstarted, examTimeStr.isNotEmpty() || startTime.toLong() > 0)
                            }
                        }
                    }
                }

            (helper?.getView<RecyclerView>(R.id.rv_sublist)!!.adapter as CommonAdapter<SubClassBean>).setOnItemChildClickListener { baseQuickAdapter, view, position ->
                //打卡按钮
                if (view.id == R.id.iv_star) {
                    // A hint is chosen only for unlearned items. Types 1–3 ask for exercises or a
                    // check-in depending on haveExercise; 4, 5, 14 and 15 ask to sit the exam; 6
                    // asks to download the certificate; 7 and 16 ask for the written mock; 8 and
                    // 17 ask for the oral mock.
                    val bean = baseQuickAdapter.data[position] as SubClassBean
                    val str = if (bean.hasLearn.not()) when (bean.type) {
                        1, 2, 3 -> if (bean.haveExercise) "请完成本小节练习" else "请完成本小节打卡"
                        4, 5, 14, 15 -> "请参加考试"
                        6 -> "请下载学习证书"
                        7, 16 -> "请完成笔试模拟"
                        8, 17 -> "请完成口试模拟"
                        else -> ""
                    } else ""
                    // Learned items and unlisted types give an empty string, so no toast appears.
                    if (str.isNotEmpty()) {
                        AppUtil.showShort(str)
                    }
                }
            }

          
            //子课程点击事件
            (helper?.getView<RecyclerView>(R.id.rv_sublist)!!.adapter as CommonAdapter<SubClassBean>).setOnItemClickListener { baseQuickAdapter, view, position ->
                if (view != null) {
                    val bean = baseQuickAdapter.data[position] as SubClassBean
                    // Nothing opens until the learner has applied to the camp.
                    if (fragment.detailBean.isApplied.not()) return@setOnItemClickListener

                    // These guards drop taps on unavailable items: lessons and certificates with
                    // status 2, real exams whose examStatus is 1 or 3, and mock exams in any
                    // examStatus other than 2.
                    if ((bean.type == 1 || bean.type == 2 || bean.type == 3) && bean.status == 2) return@setOnItemClickListener
                    if ((bean.type == 4 || bean.type == 5) && (bean.examStatus == 1 || bean.examStatus == 3)) return@setOnItemClickListener
                    if ((bean.isMakeUpOralExam || bean.isMakeUpWrittenExam) && (bean.examStatus == 1 || bean.examStatus == 3)) return@setOnItemClickListener
                    if (bean.type == 6 && bean.status == 2) return@setOnItemClickListener
                    if ((bean.type == 7 || bean.type == 8) && bean.examStatus != 2) return@setOnItemClickListener
                    if ((bean.isMakeUpOralMockExam || bean.isMakeUpWrittenMockExam) && bean.examStatus != 2) return@setOnItemClickListener
                    // Routing by type: the certificate screen gets the camp id, the sub-course id
                    // and the course id, while lessons get the sub-course id, the camp id and
                    // originalCampId.
                    if (bean.type == 6) {
                        //下载证书
                        IntentHelper.showDownloadCertificationActivity(
                            fragment.context,
                            fragment.detailBean.id,
                            bean.id,
                            fragment.detailBean.courseId
                        )
                    } else if (bean.type == 1 || bean.type == 2 || bean.type == 3) {
                        IntentHelper.showSubClassActivity(
                            fragment.context,
                            bean.id,
                            fragment.detailBean.id,
                            fragment.originalCampId
                        )
                    } else if (bean.type == 4 || bean.type == 5 || bean.isMakeUpOralExam || bean.isMakeUpWrittenExam) {
                        //考试
                        if (fragment.detailBean.payCertification) {
                            (fragment.activity as? Get2680DetailActivity)?.showPayCertificationDialog()
                        } else if (bean.examStatus == 2 || bean.examStatus == 3) {
                            // Reached only when payCertification is false; the preparation screen
                            // gets the sub-course's own publish time, not the camp-level time the
                            // row shows for types 4 and 5.
                            val makeUpExamPublishResultTime = bean.publishResultTime
                            Logs.loge("debug", "makeUpExamPublishResultTime:$makeUpExamPublishResultTime")
                            IntentHelper.showExamPrepareActivity(
                                fragment.context,
                                bean.id,
                                fragment.detailBean.id,
                                fragment.detailBean.courseId,
                                makeUpExamPublishResultTime
                            )
                        } else if (bean.examStatus == 4) {
                            // An examStatus of 4 opens the result screen for this camp and
                            // sub-course.
                            IntentHelper.showGet2680ResultActivity(
                                fragment.context,
                                fragment.detailBean.id,
                                bean.id
                            )
                        }
                    } else if (bean.type == 7 || bean.type == 8 || bean.isMakeUpOralMockExam || bean.isMakeUpWrittenMockExam) {
                        // As with real exams, a pending payment certificate shows the host
                        // activity's dialog first, whatever the exam state; otherwise the mock
                        // exam opens only for examStatus 2.
                        if (fragment.detailBean.payCertification) {
                            (fragment.activity as? Get2680DetailActivity)?.showPayCertificationDialog()
                        } else if (bean.examStatus == 2) {
                            //参加模拟考
                            IntentHelper.showSampleExamActivity(
                                fragment.context,
                                bean.id,
                                fragment.detailBean.id,
                                fragment.detailBean.courseId
                            )
                        }
                    }
                }
            }
        }
    }
}
