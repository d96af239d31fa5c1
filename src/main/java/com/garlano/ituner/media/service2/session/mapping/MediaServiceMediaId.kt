/*
 * Identifies radios and podcast episodes and converts them to and from the string media ids used
 * in the media session. Each implementation encodes itself behind a type prefix. fromMediaId reads
 * the prefix to choose which type to rebuild and returns null for anything it cannot parse.
 */
package com.garlano.ituner.media.service2.session.mapping

interface MediaServiceMediaId {

    fun toMediaSessionId(): String

    /**
     * A null argument never matches, since the encoded id is never null.
     */
    fun equalsMediaId(mediaId: String?) = toMediaSessionId() == mediaId

    data class RadioId(val radioId: Long) : MediaServiceMediaId {
        override fun toMediaSessionId() = "$MEDIA_TYPE_RADIO$radioId"
    }

    data class PodcastEpisodeId(
        val episodeId: Long,
        val podcastId: Long
    ) : MediaServiceMediaId {
        /**
         * For example, episode 7 of podcast 3 encodes as PodcastEpisode:7/Podcast:3.
         */
        override fun toMediaSessionId() = "$MEDIA_TYPE_PODCAST_EPISODE$episodeId/$MEDIA_TYPE_PODCAST$podcastId"
    }

    companion object {
        private const val MEDIA_TYPE_RADIO = "Radio:"
        private const val MEDIA_TYPE_PODCAST_EPISODE = "PodcastEpisode:"
        private const val MEDIA_TYPE_PODCAST = "Podcast:"

        @JvmStatic
        fun fromMediaId(mediaId: String?): MediaServiceMediaId? {
            if (mediaId == null) {
                return null
            }

            return when {
                mediaId.startsWith(MEDIA_TYPE_RADIO) -> {
                    val id = mediaId.substringAfter(MEDIA_TYPE_RADIO).toLongOrNull()
                    if (id != null) {
                        RadioId(id)
                    } else {
                        null
                    }
                }
                mediaId.startsWith(MEDIA_TYPE_PODCAST_EPISODE) -> {
                    // Two '/'-separated parts are needed; an id without a '/' gives null. Any
                    // parts after the second are ignored.
                    val (episodeInfo, podcastInfo) = mediaId.split('/').takeIf { it.size >= 2 } ?: return null
                    val episodeId = episodeInfo.substringAfter(MEDIA_TYPE_PODCAST_EPISODE).toLongOrNull()
                    // If the second part lacks the podcast prefix, substringAfter returns it
                    // whole, so PodcastEpisode:7/3 still parses with podcast id 3.
                    val podcastId = podcastInfo.substringAfter(MEDIA_TYPE_PODCAST).toLongOrNull()
                    if (episodeId != null && podcastId != null) {
                        PodcastEpisodeId(episodeId = episodeId, podcastId = podcastId)
                    } else {
                        null
                    }
                }
                else -> {
                    null
                }
            }
        }
    }
}
