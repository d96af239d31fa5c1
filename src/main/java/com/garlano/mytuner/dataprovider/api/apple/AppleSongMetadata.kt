package com.garlano.mytuner.dataprovider.api.apple

/** A song as the song search describes it. */
class AppleSongMetadata(
    val artist: String?,
    val trackName: String?,
    val artworkUrl: String?,
    val trackId: Long?,
    val previewUrl: String?
) {
    /**
     * One shared instance with every field null, a static field for Java callers.
     */
    companion object {
        /** No song found. */
        @JvmField
        val EMPTY = AppleSongMetadata(null, null, null, null, null)
    }
}
