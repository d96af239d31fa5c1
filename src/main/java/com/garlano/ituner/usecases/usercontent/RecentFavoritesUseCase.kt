package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/** The user's favorites and recently played stations and podcasts, as the lists show them. */
class RecentFavoritesUseCase(
    private val userContentRepository: UserContentRepository,
    private val podcastsRepository: PodcastsRepository,
    private val analyticsManager: AnalyticsManager2,
) {
    /** Adds the item to the favorites or removes it; true when it is now a favorite. */
    fun toggleFavoriteSync(item: UserSelectable): Boolean =
        userContentRepository.toggleFavorite(item).also { if (it) analyticsManager.addedToFavorites() }

    /** The favorites, the last added first; stations no longer in the catalog are left out. */
    fun getFavorites(): List<UserSelectable> {
        val favorites = userContentRepository.getFavorites()
        // One database read for all favorite stations, not one per station.
        val radios = radiosWithIds(favorites.mapNotNull { it.radioId })
        // Podcast favorites come whole from the stored favorite, with no network read.
        return favorites.mapNotNull { it.podcast ?: radios[it.radioId] }
    }

    /** The recently played stations and podcasts (a podcast for its episodes), the last played first. */
    fun getRecents(): List<UserSelectable> {
        val recents = userContentRepository.getRecents()
        // One database read for all recent stations.
        val radios = radiosWithIds(recents.filterIsInstance<MediaServiceMediaId.RadioId>().map { it.radioId })
        // An episode recent becomes its podcast, built from the podcast's newest episode; it is
        // dropped when the episodes cannot be read or there are none. Several episodes of one
        // podcast keep only the first, the last played.
        return recents.mapNotNull { recent ->
            when (recent) {
                is MediaServiceMediaId.RadioId -> radios[recent.radioId]
                is MediaServiceMediaId.PodcastEpisodeId -> podcastsRepository.getEpisodesForPodcast(recent.podcastId, false)
                    ?.firstOrNull()?.let { Podcast(recent.podcastId, it.getSubTitle(null), null, null, it.imageURL) }
                else -> null
            }
        }.distinctBy { it.javaClass to it.objectId }
    }

    /** The favorites, then the recently played items that are not among them. */
    fun myFavoritesAndLastListenedForTile(): List<UserSelectable> =
        (getFavorites() + getRecents()).distinctBy { it.javaClass to it.objectId }

    /**
     * Stations missing from the database have no entry in the map.
     */
    private fun radiosWithIds(ids: List<Long>): Map<Long, Radio> =
        Radio.getAllForIds(MyApplication.getInstance().daoSession, ids)
}
