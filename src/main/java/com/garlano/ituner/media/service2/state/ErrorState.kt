/*
 * Names the reasons the media service can fail to play, and maps each one onto an Android
 * media-session error code for reporting in the playback state.
 */
package com.garlano.ituner.media.service2.state

import android.support.v4.media.session.PlaybackStateCompat

/** Why the media service could not play. */
enum class ErrorState { NONE, NETWORK_UNREACHABLE, GEOLOCATION_INVALID, PLAYABLE_UNAVAIALBLE, PLAYABLE_LOAD_ERROR }

/**
 * Several states share a code: only GEOLOCATION_INVALID and PLAYABLE_UNAVAIALBLE map to the region
 * error, while every other state, NONE included, maps to the unknown-error code.
 */
fun ErrorState.toAndroid(): Int =
    when(this) {
        ErrorState.NONE -> PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR
        ErrorState.NETWORK_UNREACHABLE -> PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR
        ErrorState.GEOLOCATION_INVALID -> PlaybackStateCompat.ERROR_CODE_NOT_AVAILABLE_IN_REGION
        ErrorState.PLAYABLE_UNAVAIALBLE -> PlaybackStateCompat.ERROR_CODE_NOT_AVAILABLE_IN_REGION
        ErrorState.PLAYABLE_LOAD_ERROR -> PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR
    }
