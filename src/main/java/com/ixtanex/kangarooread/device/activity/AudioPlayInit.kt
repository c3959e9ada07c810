/*
 * Supplies a new AudioPlayer each time it is invoked as a factory.
 */
package com.ixtanex.kangarooread.device.activity

import com.ixtanex.kangarooread.utils.audio.AudioPlayer

internal object AudioPlayInit : () -> AudioPlayer {
    override fun invoke() = AudioPlayer()
}
