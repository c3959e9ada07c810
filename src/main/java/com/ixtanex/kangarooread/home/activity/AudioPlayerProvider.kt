/*
 * Acts as a zero-argument factory that returns a new AudioPlayer on each call.
 */
package com.ixtanex.kangarooread.home.activity

import com.ixtanex.kangarooread.utils.audio.AudioPlayer

object AudioPlayerProvider : (() -> AudioPlayer) {
    override fun invoke(): AudioPlayer {
        return AudioPlayer()
    }
}
