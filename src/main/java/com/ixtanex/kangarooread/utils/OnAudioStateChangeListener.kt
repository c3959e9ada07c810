/*
 * Callbacks for MediaPlayer preparation, completion and buffering percentage updates.
 */
package com.ixtanex.kangarooread.utils

import android.media.MediaPlayer

interface OnAudioStateChangeListener {

    fun onPrepared(mp: MediaPlayer)
    fun onCompletion(mp: MediaPlayer)
    fun onBufferingUpdate(mp: MediaPlayer, percent: Int)

}
