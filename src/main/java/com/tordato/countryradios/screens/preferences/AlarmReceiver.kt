/*
 * Keeps a daily alarm going by rescheduling after every broadcast. When the alarm fires, the
 * receiver starts the alarm service in the foreground and records the use. Every receive, of the
 * alarm action or any other, then calls schedule to set the next occurrence or cancel it. schedule
 * reads the enabled flag and the minute-of-day setting and builds the same PendingIntent each
 * time, so a new alarm replaces or cancels the earlier one.
 */
package com.tordato.countryradios.screens.preferences

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.R
import java.util.Calendar

/**
 * The alarm's schedule: [schedule] sets the alarm clock at the alarm settings' time (every day) or
 * cancels it; at that time this receiver starts [AlarmService] in the foreground. At boot the
 * alarm is scheduled again.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_ALARM) {
            ContextCompat.startForegroundService(context, Intent(context, AlarmService::class.java))
            MyApplication.getInstance().analyticsManager.usedAlarm()
        }
        schedule(context)
    }

    companion object {
        const val ACTION_ALARM = "com.tordato.countryradios.action.ALARM"
        /**
         * Minutes since midnight: 7 * 60 = 420, which is 07:00.
         */
        const val DEFAULT_ALARM_TIME = 7 * 60

        fun getAlarmTime(context: Context) =
            PreferencesHelpers.getIntSetting(context, R.string.pref_key_alarm_time, DEFAULT_ALARM_TIME)

        fun schedule(context: Context) {
            val alarmManager = context.getSystemService(AlarmManager::class.java)
            // Request code 0 and the same action each time yield the same PendingIntent, so cancel
            // and setAlarmClock both act on the one already set.
            val alarmIntent = PendingIntent.getBroadcast(
                context, 0, Intent(context, AlarmReceiver::class.java).setAction(ACTION_ALARM),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val enabled = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_alarm, false)
            val time = getAlarmTime(context)
            MyApplication.getInstance().analyticsManager.setUserAlarmTime(enabled, time)
            // Returns after cancelling. The analytics call above runs first, so a disabled alarm
            // is recorded too.
            if (!enabled) return alarmManager.cancel(alarmIntent)

            val at = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, time / 60)
                set(Calendar.MINUTE, time % 60)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // A time already reached today moves to tomorrow. For example, 420 set at 08:00
                // fires at 07:00 the next day, and a call at exactly 07:00 also moves to the next
                // day rather than firing at once.
                if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_MONTH, 1)
            }
            val showIntent = PendingIntent.getActivity(
                context, 0, SettingsDialogActivity.startIntent(context), PendingIntent.FLAG_IMMUTABLE
            )
            // setAlarmClock sets one occurrence; the next day's alarm comes from onReceive calling
            // schedule again. showIntent opens the settings dialog from the system's alarm clock
            // info.
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(at.timeInMillis, showIntent), alarmIntent)
        }
    }
}
