/*
 * Hosts the three stages of a clock-in flow in one layout: a mission selector, the running
 * ClockInView and the ClockInCompleteView. It swaps their visibility as the user picks and
 * finishes a mission, and records the current stage in taskStatus. A mission pick arrives through
 * the OnMissionClick callback. Completion arrives from outside through onMissionComplete, which
 * hands the session data and the stored listener to the complete view. Back, pause and restart
 * events are forwarded to ClockInView only while a mission runs. At construction the view picks a
 * day or night header from the current time and starts looping decorative animations, which are
 * cancelled when it leaves the window.
 */
package com.ixtanex.kangarooread.components.clockIn

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.read_book.OnClockInListener
import com.ixtanex.kangarooread.read_book.entity.MissionBean
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.showGifImage

class ClockInHomeView : LinearLayout, SelectClockInMissionView.OnMissionClick {

    /**
     * Stored by setOnClockInBtnClick and later handed to the complete view, so that call must come
     * before onMissionComplete for the complete view to receive a listener.
     */
    private var onClockInListener: OnClockInListener? = null

    /**
     * Only MISSION_RUNNING changes how back, pause and restart are handled; the other two stages
     * behave the same.
     */
    enum class STATUS {
        MISSION_SELECT, MISSION_RUNNING, MISSION_COMPLETE
    }

    /**
     * Starts at selection and moves forward only; no code here sets it back to MISSION_SELECT.
     */
    private var taskStatus: STATUS = STATUS.MISSION_SELECT

    /**
     * Inflation must come first because initBackground and initSelectMissionView both look up
     * children of the inflated layout.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_clock_in_home, this, true)
        initBackground()
        initSelectMissionView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_clock_in_home, this, true)
        initBackground()
        initSelectMissionView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_clock_in_home, this, true)
        initBackground()
        initSelectMissionView()
    }

    /**
     * Day or night is decided once at construction, so the header does not change if the view
     * stays open across 6:00 or 18:00.
     */
    private fun initBackground() {
        if (isSunDay()) {
            findViewById<SimpleDraweeView>(R.id.sd_background).setActualImageResource(R.mipmap.bg_clock_in_select_top_sunday)
            showAnimationView(true)
            initSunAnimation()
            initCloudAnimation()
            initCloudBackgroundAnimation()
        } else {
            findViewById<SimpleDraweeView>(R.id.sd_background).setActualImageResource(R.mipmap.bg_clock_in_select_top)
            showAnimationView(false)
            initMoonAnimation()
            initLeftStarAnimation()
            initCenterStarAnimation()
            initRightStarAnimation()
        }
    }

    /**
     * The parameter shadows the isSunDay() method. Daytime shows the sun and both clouds, and
     * night shows the moon and three stars, so only the set that is being animated is visible.
     */
    private fun showAnimationView(isSunDay: Boolean) {
        findViewById<AppCompatImageView>(R.id.iv_cloud).visibility =
            if (isSunDay) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(R.id.iv_cloud_background).visibility =
            if (isSunDay) View.VISIBLE else View.GONE
        findViewById<SimpleDraweeView>(R.id.iv_sun).visibility =
            if (isSunDay) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(R.id.iv_left_star).visibility = if (isSunDay) GONE else VISIBLE
        findViewById<AppCompatImageView>(R.id.iv_moon).visibility = if (isSunDay) GONE else VISIBLE
        findViewById<AppCompatImageView>(R.id.iv_right_star).visibility = if (isSunDay) GONE else VISIBLE
        findViewById<AppCompatImageView>(R.id.iv_center_star).visibility = if (isSunDay) GONE else VISIBLE
    }

    /**
     * The sun is a GIF loaded by a resource URI built from its resource id, sized 79 by 82 dp
     * converted to pixels.
     */
    private fun initSunAnimation() {
        val iv_sun = findViewById<SimpleDraweeView>(R.id.iv_sun)
        showGifImage(
            iv_sun,
            "res://com.ixtanex.kangarooread/${R.mipmap.gif_clock_in_sun}",
            ConvertUtils.dp2px(79f),
            ConvertUtils.dp2px(82f)
        )
    }

    /**
     * With a single target value, the cloud animates from its current translationX to -50 px and
     * back, 5000 ms each way, forever.
     */
    private fun initCloudAnimation() {
        translationCloud =
            ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.iv_cloud), "translationX", -50f)
        translationCloud?.duration = 5000
        translationCloud?.repeatMode = ObjectAnimator.REVERSE
        translationCloud?.interpolator = LinearInterpolator()
        translationCloud?.repeatCount = ObjectAnimator.INFINITE
        translationCloud?.start()
    }

    /**
     * The background cloud moves the other way, to +100 px, with the same 5 s timing.
     */
    private fun initCloudBackgroundAnimation() {
        translationCloudBack =
            ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.iv_cloud_background), "translationX", 100f)
        translationCloudBack?.duration = 5000
        translationCloudBack?.repeatMode = ObjectAnimator.REVERSE
        translationCloudBack?.interpolator = LinearInterpolator()
        translationCloudBack?.repeatCount = ObjectAnimator.INFINITE
        translationCloudBack?.start()
    }

    /**
     * The moon rocks between 0 and 20 degrees, 2 s each way. The accelerate interpolator makes
     * each swing speed up toward its end.
     */
    private fun initMoonAnimation() {
        rotate = ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.iv_moon), "rotation", 0.0f, 20f)
        rotate?.duration = 2000
        rotate?.repeatMode = ObjectAnimator.REVERSE
        rotate?.interpolator = AccelerateInterpolator()
        rotate?.repeatCount = ObjectAnimator.INFINITE
        rotate?.start()
    }

    /**
     * The star animators are kept as fields so that their own end listeners and stopAnimation can
     * reach them.
     */
    private var starLeftAlpha: ObjectAnimator? = null

    private var starCenterAlpha: ObjectAnimator? = null

    private var starRightAlpha: ObjectAnimator? = null

    /**
     * repeatCount 1 with REVERSE makes one twinkle: alpha goes from 1.0 to 0.1 in 1 s and back in
     * 1 s. The end listener then restarts it after a 5 s delay, so it loops until its listener is
     * removed.
     */
    private fun initLeftStarAnimation() {
        starLeftAlpha =
            ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.iv_left_star), "alpha", 1.0f, 0.1f)
        starLeftAlpha?.duration = 1000
        starLeftAlpha?.repeatMode = ObjectAnimator.REVERSE
        starLeftAlpha?.interpolator = LinearInterpolator()
        starLeftAlpha?.repeatCount = 1
        starLeftAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (starLeftAlpha != null) {
                    starLeftAlpha?.startDelay = 5000L
                    starLeftAlpha?.start()
                }
            }
        })
        starLeftAlpha?.start()
    }

    private fun initCenterStarAnimation() {
        starCenterAlpha =
            ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.iv_center_star), "alpha", 1.0f, 0.1f)
        starCenterAlpha?.duration = 1000
        starCenterAlpha?.repeatMode = ObjectAnimator.REVERSE
        starCenterAlpha?.interpolator = LinearInterpolator()
        starCenterAlpha?.repeatCount = 1
        starCenterAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (starCenterAlpha != null) {
                    starCenterAlpha?.startDelay = 5000L
                    starCenterAlpha?.start()
                }
            }
        })
        // Initial delays stagger the stars: left at 0 s, center at 2 s, right at 3 s. After that,
        // each star cycles every 7 s (a 2 s twinkle plus a 5 s delay), so the offsets persist.
        starCenterAlpha?.startDelay = 2000L
        starCenterAlpha?.start()
    }

    private fun initRightStarAnimation() {
        starRightAlpha =
            ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.iv_right_star), "alpha", 1.0f, 0.1f)
        starRightAlpha?.duration = 1000
        starRightAlpha?.repeatMode = ObjectAnimator.REVERSE
        starRightAlpha?.interpolator = LinearInterpolator()
        starRightAlpha?.repeatCount = 1
        starRightAlpha?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (starRightAlpha != null) {
                    starRightAlpha?.startDelay = 5000L
                    starRightAlpha?.start()
                }
            }
        })
        starRightAlpha?.startDelay = 3000L;
        starRightAlpha?.start()
    }

    /**
     * Only the animators for the branch chosen in initBackground are created; the rest stay null,
     * which is why stopAnimation uses safe calls throughout.
     */
    private var rotate: ObjectAnimator? = null

    private var translationCloud: ObjectAnimator? = null

    private var translationCloudBack: ObjectAnimator? = null

    /**
     * Listeners are removed before cancel, because cancel also fires onAnimationEnd, and the star
     * listeners would otherwise schedule another run.
     */
    private fun stopAnimation() {
        rotate?.cancel()
        starLeftAlpha?.removeAllListeners()
        starCenterAlpha?.removeAllListeners()
        starRightAlpha?.removeAllListeners()
        starLeftAlpha?.cancel()
        starCenterAlpha?.cancel()
        starRightAlpha?.cancel()
        translationCloud?.cancel()
        translationCloudBack?.cancel()
    }

    /**
     * 是否是白天（6点到18点之间）
     */
    fun isSunDay(): Boolean {
        // Both bounds come from the same timestamp, and the window is half-open: exactly the
        // morning timestamp counts as day, while exactly the night timestamp does not.
        val timeMills = System.currentTimeMillis()
        val morningTime = DateUtils.getToday6Timestamp(timeMills)
        val nightTime = DateUtils.getToday18Timestamp(timeMills)
        return timeMills < nightTime && morningTime <= timeMills
    }

    /**
     * The list goes straight to the selector, which owns how missions are shown and clicked.
     */
    fun setMissionList(missionList: MutableList<MissionBean>) {
        findViewById<SelectClockInMissionView>(R.id.select_clock_in_mission).setMissionList(missionList)
    }

    private fun initSelectMissionView() {
        findViewById<SelectClockInMissionView>(R.id.select_clock_in_mission).setOnMissionClick(this)
    }

    /**
     * The running view is made visible first, and then its progress bar is set up for the chosen
     * mission.
     */
    override fun onMissionClick(mission: MissionBean) {
        showClockInView()
        val clockInView = findViewById<ClockInView>(R.id.clock_in_view)
        clockInView.initProgressBar(mission)
    }

    /**
     * Exactly one of the three stage views is visible after this call.
     */
    private fun showClockInView() {
        taskStatus = STATUS.MISSION_RUNNING
        findViewById<SelectClockInMissionView>(R.id.select_clock_in_mission).visibility = GONE
        findViewById<ClockInView>(R.id.clock_in_view).visibility = VISIBLE
        findViewById<ClockInCompleteView>(R.id.clock_in_complete_view).visibility = GONE
    }

    /**
     * Marks the flow complete and passes the session data plus the current listener, which may be
     * null, to the complete view.
     */
    private fun showClockInTotalCompleteView(dailyId: Int, duration: Int, hasPost: Boolean, isRecordMode: Boolean, postId: Int, recordId: Int) {
        taskStatus = STATUS.MISSION_COMPLETE
        findViewById<SelectClockInMissionView>(R.id.select_clock_in_mission).visibility = GONE
        findViewById<ClockInView>(R.id.clock_in_view).visibility = GONE
        findViewById<ClockInCompleteView>(R.id.clock_in_complete_view).visibility = VISIBLE
        findViewById<ClockInCompleteView>(R.id.clock_in_complete_view)
            .initCompleteView(dailyId, duration, hasPost, isRecordMode, postId, recordId, onClockInListener)
    }

    /**
     * The setters below forward values straight to ClockInView, whatever the current stage.
     */
    fun isTaskStarted(isTaskStarted: Boolean) {
        findViewById<ClockInView>(R.id.clock_in_view).isTaskStarted = isTaskStarted
    }

    fun setPoints(points: Int) {
        findViewById<ClockInView>(R.id.clock_in_view).points = points
    }

    fun setStoryTimePoints(points: Int) {
        findViewById<ClockInView>(R.id.clock_in_view).storyTimePoints = points
    }

    /**
     * While a mission runs, back is handled by ClockInView. In the selection or complete stage it
     * ends the activity through the listener, and does nothing if no listener is set.
     */
    fun onBackPressed() {
        if (taskStatus == STATUS.MISSION_RUNNING) {
            findViewById<ClockInView>(R.id.clock_in_view).onBackPressed()
        } else {
            onClockInListener?.onFinishActivity()
        }
    }

    /**
     * Pause and restart are ignored outside the running stage.
     */
    fun onPause() {
        if (taskStatus == STATUS.MISSION_RUNNING) {
            findViewById<ClockInView>(R.id.clock_in_view).onPause()
        }
    }

    fun onRestart() {
        if (taskStatus == STATUS.MISSION_RUNNING) {
            findViewById<ClockInView>(R.id.clock_in_view).onRestart()
        }
    }

    /**
     * The same listener goes to ClockInView now and is kept here for the complete view later.
     */
    fun setOnClockInBtnClick(onClockInListener: OnClockInListener) {
        this.onClockInListener = onClockInListener
        findViewById<ClockInView>(R.id.clock_in_view).setOnClockInListener(onClockInListener)
    }

    /**
     * Stopping on detach keeps the infinite and self-restarting animators from running after the
     * view is gone.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    /**
     * The caller's isRecodMode is passed on as the complete view's isRecordMode.
     */
    fun onMissionComplete(dailyId: Int, duration: Int, hasPost: Boolean, isRecodMode: Boolean, postId: Int, recordId: Int) {
        showClockInTotalCompleteView(dailyId, duration, hasPost, isRecodMode, postId, recordId)
    }

}
