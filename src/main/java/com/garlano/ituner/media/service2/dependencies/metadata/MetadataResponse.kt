package com.garlano.ituner.media.service2.dependencies.metadata

import java.util.Date

/** The song info found for a station's ICY title; empty (all song fields null) when none was found. */
data class MetadataResponse(
    val artist: String?,
    val trackName: String?,
    val artworkUrl: String?,
    val icyTitle: String?,
    val trackId: Long?,
    val previewUrl: String?,
    val radioName: String?,
    val dateRequested: Date,
    val requestSource: String
) {
    /**
     * An empty answer still carries the station, date and source of the request, so it says what
     * was asked and when.
     */
    companion object {
        @JvmStatic
        fun emptyResponse(radioName: String?, dateRequested: Date, requestSource: String) =
            MetadataResponse(null, null, null, null, null, null, radioName, dateRequested, requestSource)
    }
}
