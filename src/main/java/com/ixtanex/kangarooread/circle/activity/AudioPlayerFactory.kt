package com.ixtanex.kangarooread.circle.activity

import com.ixtanex.kangarooread.utils.audio.AudioPlayer

/**
 * Each call builds a new AudioPlayer, so callers never share one instance.
 */
internal object AudioPlayerFactory : () -> AudioPlayer {
    override fun invoke() = AudioPlayer()
}
