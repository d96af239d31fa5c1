package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

/** What the user has picked: the recently played items, kept in the app's preferences. */
class UserContentRepository {
    private val application get() = MyApplication.getInstance()

    /** The recently played items, the last played first. */
    fun getRecents(): List<MediaServiceMediaId> =
        PreferencesHelpers.getStringSetting(application, R.string.pref_key_other_recents).orEmpty()
            .lines().mapNotNull { MediaServiceMediaId.fromMediaId(it) }

    /** Records a play: the item moves to the front of the recents, which keep the last [MAX_RECENTS]. */
    fun addRecent(mediaId: MediaServiceMediaId) {
        val recents = (listOf(mediaId) + getRecents().filter { it != mediaId }).take(MAX_RECENTS)
        PreferencesHelpers.setStringSetting(application, R.string.pref_key_other_recents,
            recents.joinToString("\n") { it.toMediaSessionId() })
        EventsHelper.sendEvent(application, USER_SELECTED_UPDATE)
    }

    companion object {
        const val MAX_RECENTS = 50
        const val USER_SELECTED_UPDATE = "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
    }
}
