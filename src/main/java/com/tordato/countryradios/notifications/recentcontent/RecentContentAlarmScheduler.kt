package com.tordato.countryradios.notifications.recentcontent

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/** Schedules the suggestion of recently played content, a day after the app was last opened. */
object RecentContentAlarmScheduler {
    const val DELAY_MS = AlarmManager.INTERVAL_DAY

    /** Each call replaces the alarm that an earlier one set. */
    fun scheduleSuggestedNotification(application: Application) {
        val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // An RTC alarm does not wake the device; it fires at the first wake after the due time.
        // set is inexact, so it may also come later.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + DELAY_MS, pendingIntent(application))
    }

    /**
     * A fixed request code and intent give the same PendingIntent on every call. That is what
     * makes a new alarm replace the old one. FLAG_IMMUTABLE is required on recent Android
     * versions.
     */
    internal fun pendingIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, 0, Intent(context, RecentContentAlarmReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}
