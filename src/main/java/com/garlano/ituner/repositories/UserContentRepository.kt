package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.google.gson.Gson
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

/** What the user has picked: the favorites and the recently played items, kept in the app's preferences. */
class UserContentRepository {
    private val application get() = MyApplication.getInstance()

    /** The recently played items, the last played first. */
    fun getRecents(): List<MediaServiceMediaId> =
        PreferencesHelpers.getStringSetting(application, R.string.pref_key_other_recents).orEmpty()
            .lines().mapNotNull { MediaServiceMediaId.fromMediaId(it) }

    /** Records a play: the item moves to the front of the recents, which keep the last [MAX_RECENTS]. */
    fun addRecent(mediaId: MediaServiceMediaId) {
        // Removing the item before putting it first keeps it once: with 50 recents, a new play
        // drops the oldest, a replay keeps 50.
        val recents = (listOf(mediaId) + getRecents().filter { it != mediaId }).take(MAX_RECENTS)
        // One string, one media id per line, the form getRecents splits back; ids that no longer
        // parse are dropped there.
        PreferencesHelpers.setStringSetting(application, R.string.pref_key_other_recents,
            recents.joinToString("\n") { it.toMediaSessionId() })
        // Sent after every write of the recents or the favorites.
        EventsHelper.sendEvent(application, USER_SELECTED_UPDATE)
    }

    /** The favorites, the last added first: a station by its id, a podcast with what its row shows. */
    fun getFavorites(): List<Favorite> =
        Gson().fromJson(PreferencesHelpers.getStringSetting(application, R.string.pref_key_other_favorites) ?: "[]",
            Array<Favorite>::class.java).toList()

    fun isFavorite(item: UserSelectable): Boolean = getFavorites().any { it.isOf(item) }

    /** Adds the item to the favorites, or removes it if it is one; true when it is now a favorite. */
    fun toggleFavorite(item: UserSelectable): Boolean {
        val favorites = getFavorites()
        val added = favorites.none { it.isOf(item) }
        // A new favorite goes first, so the list stays the last added first.
        val changed = if (added) listOf(Favorite(radioId = (item as? Radio)?.objectId, podcast = item as? Podcast)) + favorites
            else favorites.filterNot { it.isOf(item) }
        // The whole list is rewritten as JSON on each toggle.
        PreferencesHelpers.setStringSetting(application, R.string.pref_key_other_favorites, Gson().toJson(changed))
        EventsHelper.sendEvent(application, USER_SELECTED_UPDATE)
        return added
    }

    /**
     * Defaults on every field give a no-argument constructor for Gson; a field missing from the
     * JSON reads as null.
     */
    data class Favorite(val radioId: Long? = null, val podcast: Podcast? = null) {
        fun isOf(item: UserSelectable) = when (item) {
            is Radio -> radioId == item.objectId
            is Podcast -> podcast?.id == item.id
            else -> false
        }
    }

    companion object {
        /**
         * The recents beyond this many are dropped by addRecent.
         */
        const val MAX_RECENTS = 50
        const val USER_SELECTED_UPDATE = "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
    }
}
