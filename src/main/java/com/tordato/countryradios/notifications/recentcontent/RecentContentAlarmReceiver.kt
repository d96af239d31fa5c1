package com.tordato.countryradios.notifications.recentcontent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlin.concurrent.thread

/** The alarm of [RecentContentAlarmScheduler]: posts the suggestion, looked up off the main thread. */
class RecentContentAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // goAsync keeps the broadcast alive after onReceive returns. finish runs in finally so it
        // is released even if the lookup throws.
        val pending = goAsync()
        thread(name = "RecentContent") {
            try {
                RecentContentNotificationBuilder.showNotification(context.applicationContext)
            } finally {
                pending.finish()
            }
        }
    }
}
