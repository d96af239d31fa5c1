package com.garlano.ituner.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.garlano.itunerlib.R

/** The notification channels that no service creates itself: the suggestions of recent content. */
object NotificationChannelsHelper {
    const val SUGGESTIONS_CHANNEL_ID = "suggestions"

    fun initializeNotificationChannels(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists changes only its name and description, so this
        // can run at every start.
        manager.createNotificationChannel(NotificationChannel(SUGGESTIONS_CHANNEL_ID,
            context.getString(R.string.suggestions_channel), NotificationManager.IMPORTANCE_DEFAULT))
    }
}
