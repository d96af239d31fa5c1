/*
 * Reads podcasts and their episodes from the catalog API and maps the JSON into Podcast and
 * PodcastEpisode objects. Every API call goes through read(), which turns an IOException into a
 * null result. Episode lists are cached per podcast in a concurrent map that survives for the
 * whole process; the podcast lists themselves are not cached.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.data.CatalogApi
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

/** Podcasts and their episodes, read from the catalog API; null where the API cannot be read. */
object PodcastsRepository {
    /**
     * Only successful reads are stored, since a failed read yields null and the also block never
     * runs. A failure therefore leaves any older list in place, and the next call retries the API.
     */
    private val episodesByPodcast = ConcurrentHashMap<Long, List<PodcastEpisode>>()

    fun getPodcasts(countryCode: String): List<Podcast>? = read {
        CatalogApi.get(MyApplication.getInstance(), "podcasts?country=$countryCode", Array<CatalogApi.PodcastJson>::class.java)
            .map { Podcast(it.id, it.name, it.description, it.artist, it.artworkUrl) }
    }

    /** The episodes, newest first; without [refresh], those read before are reused. */
    fun getEpisodesForPodcast(podcastId: Long, refresh: Boolean): List<PodcastEpisode>? {
        // With refresh false, a podcast that has never been read still goes to the API.
        if (!refresh) episodesByPodcast[podcastId]?.let { return it }
        return read {
            CatalogApi.get(MyApplication.getInstance(), "podcasts/$podcastId/episodes", Array<CatalogApi.EpisodeJson>::class.java)
                .map { PodcastEpisode(it.id, it.podcast, it.title, it.podcastName, it.imageUrl, it.audioUrl, it.published, it.duration) }
                .sortedByDescending { it.publishedMillis }
        }?.also { episodesByPodcast[podcastId] = it }
    }

    /**
     * Only IOException is caught and logged; any other exception from the block reaches the
     * caller.
     */
    private fun <T> read(block: () -> T): T? = try {
        block()
    } catch (e: IOException) {
        Timber.w(e, "Catalog API unreachable")
        null
    }
}
