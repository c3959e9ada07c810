/*
 * Makes removed list rows slide right and fade out, while add, move and change animations stay
 * with DefaultItemAnimator. Removals are queued in pendingRemovals by animateRemove and started by
 * runPendingAnimations. While they play they sit in runningRemovals. Each holder leaves
 * runningRemovals once, when its animation ends, and that is the only point where its removal is
 * reported finished.
 */
package com.ixtanex.kangarooread.activate_card.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表动画：移除的条目向右飞出并淡出，其余动画同 DefaultItemAnimator
 */
class FlyAnimator : DefaultItemAnimator() {
    private val pendingRemovals = mutableListOf<RecyclerView.ViewHolder>()
    private val runningRemovals = mutableListOf<RecyclerView.ViewHolder>()

    /**
     * The holder's earlier animation is ended first. Returning true tells RecyclerView to call
     * runPendingAnimations later.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        pendingRemovals.add(holder)
        return true
    }

    override fun runPendingAnimations() {
        // The queue is copied and cleared before flying, so new removals queued meanwhile wait for
        // the next run.
        val removals = ArrayList(pendingRemovals)
        pendingRemovals.clear()
        removals.forEach { fly(it) }
        // Runs the default animator's own queued moves, adds and changes after the removals have
        // started.
        super.runPendingAnimations()
    }

    private fun fly(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        runningRemovals.add(holder)
        // Slides the row one full view width to the right while fading it to transparent, over
        // removeDuration.
        view.animate()
            .translationX(view.width.toFloat())
            .alpha(0f)
            .setDuration(removeDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    dispatchRemoveStarting(holder)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    view.animate().setListener(null)
                    // The view is reset because RecyclerView reuses it. A row left shifted and
                    // transparent would come back invisible.
                    view.translationX = 0f
                    view.alpha = 1f
                    // The remove check lets each holder report finished only once. When nothing
                    // else is left running, it also reports that all animations are done.
                    if (runningRemovals.remove(holder)) {
                        dispatchRemoveFinished(holder)
                        if (!isRunning) dispatchAnimationsFinished()
                    }
                }
            })
            .start()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        // A queued removal that never started is reported finished at once.
        if (pendingRemovals.remove(item)) {
            dispatchRemoveFinished(item)
        }
        if (runningRemovals.contains(item)) {
            // Cancelling the running slide ends it, and the end listener then reports it and
            // resets the view.
            item.itemView.animate().cancel()
        }
        super.endAnimation(item)
    }

    override fun endAnimations() {
        // Copies are walked because endAnimation removes entries from the lists as it goes.
        ArrayList(pendingRemovals).forEach { endAnimation(it) }
        ArrayList(runningRemovals).forEach { it.itemView.animate().cancel() }
        super.endAnimations()
    }

    override fun isRunning(): Boolean {
        // Counts queued and running removals as well as the default animator's own work.
        return pendingRemovals.isNotEmpty() || runningRemovals.isNotEmpty() || super.isRunning()
    }
}
