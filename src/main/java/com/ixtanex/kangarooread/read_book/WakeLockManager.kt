package com.ixtanex.kangarooread.read_book

import android.content.Context
import android.os.PowerManager
import com.umeng.socialize.utils.ContextUtil

/**
 * Holds at most one partial wake lock for the whole app.
 */
class WakeLockManager {
    private var mWakeLock: PowerManager.WakeLock? = null

    companion object {
        val instance: WakeLockManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WakeLockManager()
        }
    }

    fun acquireWakeLock() {
        // A second call is ignored while a lock object exists, even one whose timeout has already
        // run out.
        if (mWakeLock == null) {
            val powerManager: PowerManager = ContextUtil.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.javaClass.name)
            // The timeout frees the CPU even if releaseWakeLock is never called.
            mWakeLock?.acquire(2 * 60 * 1000L /*2 minutes*/)
        }
    }

    fun releaseWakeLock() {
        mWakeLock?.let {
            // release() on a lock that is not held throws, so check isHeld first.
            if (it.isHeld) {
                it.release()
            }
            // a lock released by its timeout is dropped as well, so the next acquire creates a new one
            mWakeLock = null
        }
    }

}
