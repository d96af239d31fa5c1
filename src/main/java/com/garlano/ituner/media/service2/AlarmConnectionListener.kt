package com.garlano.ituner.media.service2

import android.support.v4.media.session.MediaControllerCompat
import androidx.core.os.bundleOf
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import timber.log.Timber

/**
 * Plays the alarm's station once the alarm service is connected to the media service: the station
 * whose id the alarm setting holds, else the last played one.
 */
class AlarmConnectionListener : MyMediaBrowserConnection.ConnectionListener {
    override fun onConnected(mediaController: MediaControllerCompat) {
        val app = MyApplication.getInstance()
        // The setting holds the id as text; a missing or non-numeric value falls back to the most
        // recent station, skipping recent podcast episodes.
        val station = PreferencesHelpers.getStringSetting(app, R.string.pref_key_alarm_radio)?.toLongOrNull()
            ?.let { MediaServiceMediaId.RadioId(it) }
            ?: UserContentRepository().getRecents().firstOrNull { it is MediaServiceMediaId.RadioId }
            ?: return Timber.w("Alarm: no station to play")
        // Marks the play as started by the alarm; MediaService2 reads this key as the statistics
        // source.
        mediaController.transportControls.playFromMediaId(station.toMediaSessionId(), bundleOf("tordato.STATISTICS" to "ALARM"))
    }

    override fun onDisconnected() {}
}
