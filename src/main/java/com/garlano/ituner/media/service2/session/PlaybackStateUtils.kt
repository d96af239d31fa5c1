package com.garlano.ituner.media.service2.session

import android.support.v4.media.session.PlaybackStateCompat

object PlaybackStateUtils {
    /** Playing, or on its way to play (connecting, buffering); no state is neither. */
    @JvmStatic
    fun isLoadingOrPlaying(state: PlaybackStateCompat?): Boolean =
        when (state?.state) {
            // Any other state, paused, stopped, error and none among them, gives false.
            PlaybackStateCompat.STATE_PLAYING,
            PlaybackStateCompat.STATE_BUFFERING,
            PlaybackStateCompat.STATE_CONNECTING -> true
            else -> false
        }
}
