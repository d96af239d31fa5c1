/*
 * Builds and posts a notification from the user's recents, turning station and podcast-episode
 * recents into titled links, and can remove it again. suggestions reads the recents, matches them
 * to the stored radios and the country podcast catalog, and feeds showNotification.
 * showNotification fills up to four rows of the expanded view, shows the first title when
 * collapsed, and posts under one fixed id that cancelNotification also uses.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.utils.NotificationChannelsHelper
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.splash.SplashActivity

/**
 * The suggestion of the last played stations and podcasts (at most four, from the recents): a tap on
 * one opens the app on its link, which plays the station or shows the podcast; "listen" opens the app.
 */
object RecentContentNotificationBuilder {
    const val NOTIFICATION_ID = 7301
    /**
     * Four pairs of a row and its title view in the expanded layout; the list's size also caps how
     * many recents are read.
     */
    private val playIds = listOf(
        R.id.action_play_1 to R.id.tv_play_1, R.id.action_play_2 to R.id.tv_play_2,
        R.id.action_play_3 to R.id.tv_play_3, R.id.action_play_4 to R.id.tv_play_4,
    )

    /** A recent item: its title and the link that opens it. */
    data class Suggestion(val title: String, val link: Uri)

    /** The recents that the catalog still knows, the last played first. */
    fun suggestions(context: Context): List<Suggestion> {
        val host = context.getString(R.string.app_links_host)
        // Cut to four before any are dropped, so an unknown id or a duplicate leaves a slot empty
        // rather than letting a fifth recent in: recents A, B, C, D, E with B unknown give three
        // suggestions.
        val recents = UserContentRepository().getRecents().take(playIds.size)
        // One lookup for all station recents, read below by radio id.
        val radios = Radio.getAllForIds(MyApplication.getInstance().daoSession,
            recents.filterIsInstance<MediaServiceMediaId.RadioId>().map { it.radioId })
        // Lazy, so the catalog is only fetched when an episode recent is reached; runCatching
        // turns any failure into an empty map, which drops podcast entries but keeps stations.
        val podcasts by lazy {
            runCatching { CountryContentRepository(GetLastLocationAny).getPodcasts() }.getOrDefault(emptyList()).associateBy { it.id }
        }
        // An episode links to its podcast, so two episodes of one podcast give equal Suggestion
        // values that distinct folds into one.
        return recents.mapNotNull { recent ->
            when (recent) {
                is MediaServiceMediaId.RadioId -> radios[recent.radioId]?.let { Suggestion(it.title, Uri.parse("countryradios://$host/radio/${it.objectId}")) }
                is MediaServiceMediaId.PodcastEpisodeId -> podcasts[recent.podcastId]?.let { Suggestion(it.name, Uri.parse("countryradios://$host/podcast/${it.id}")) }
                else -> null
            }
        }.distinct()
    }

    /** Posts the suggestion; without recents nothing is posted. */
    fun showNotification(context: Context) {
        val suggestions = suggestions(context)
        if (suggestions.isEmpty()) return
        NotificationChannelsHelper.initializeNotificationChannels(context)
        val expanded = RemoteViews(context.packageName, R.layout.notification_playable_suggestions_expanded)
        playIds.forEachIndexed { index, (action, title) ->
            val suggestion = suggestions.getOrNull(index)
            expanded.setViewVisibility(action, if (suggestion == null) View.GONE else View.VISIBLE)
            if (suggestion != null) {
                expanded.setTextViewText(title, suggestion.title)
                // Request codes 1 to 4 differ per row and from the 0 of the listen intent, so rows
                // whose intents compare equal still get separate PendingIntents.
                val position = index + 1
                expanded.setOnClickPendingIntent(action, PendingIntent.getActivity(context, position,
                    SplashActivity.launchIntentFromSuggestionsPlayable(context, suggestion.link, position),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            }
        }
        val collapsed = RemoteViews(context.packageName, R.layout.notification_playable_suggestions_collapsed)
        collapsed.setTextViewText(R.id.tv_title, suggestions.first().title)
        val listen = PendingIntent.getActivity(context, 0, SplashActivity.launchIntentFromSuggestionsListen(context),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, NotificationChannelsHelper.SUGGESTIONS_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_status)
            .setContentTitle(context.getString(R.string.suggestions_title))
            .setContentText(suggestions.first().title)
            .setCustomContentView(collapsed)
            .setCustomBigContentView(expanded)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setContentIntent(listen)
            .setAutoCancel(true)
            .build()
        // When the app's notifications are off, the built notification is dropped.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, notification)
        }
    }

    fun cancelNotification(context: Context) =
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
}
