/*
 * Starts a main-thread timer when an ad activity is created and finishes the activity if it is
 * still open when time runs out. On destroy, the timer is cancelled and the two shared flags
 * choose which analytics event is sent.
 */
package com.garlano.ituner

import android.app.Activity
import android.os.Bundle
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.DefaultActivityLifecycleCallbacks
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/*
 * Closes fullscreen ad activities automatically once the configured
 * number of seconds has passed, and reports how each one was closed.
 */
class AutoCloseInterstitialCallbacks(
    private val application: MyApplication
) : DefaultActivityLifecycleCallbacks {
    val isCloserEnabled = AtomicBoolean(false)
    val wasAutoClosed = AtomicBoolean(false)

    @Volatile
    var waitingJob: Job? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!AdManager.isAdActivity(activity)) return
        val delaySeconds = application.autoCloseSeconds
        // A delay under 5 seconds, such as 3, turns the closer off, so the destroy callback sends
        // no event for that ad.
        if (delaySeconds < 5) {
            isCloserEnabled.set(false)
            return
        }
        isCloserEnabled.set(true)
        // Reset for each new ad so that an earlier auto-close does not mark this one.
        wasAutoClosed.set(false)
        application.analyticsManager.beganShowingAutoCloseInterstitial()
        waitingJob = GlobalScope.launch(Dispatchers.Main) {
            delay(delaySeconds * 1000L)
            ensureActive()
            runWithCrashlytics {
                // Only an activity still open when the timer ends counts as auto-closed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    wasAutoClosed.set(true)
                    activity.finish()
                }
            }
            killJob()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (!AdManager.isAdActivity(activity)) return
        if (!isCloserEnabled.get()) return
        killJob()
        if (wasAutoClosed.get()) {
            application.analyticsManager.autoClosedInterstitial()
        } else {
            application.analyticsManager.userClosedInterstitialManually()
        }
    }

    /**
     * Called from both the timer and the destroy callback, and does nothing once the job is null.
     */
    fun killJob() {
        if (waitingJob == null) return
        waitingJob?.cancel()
        waitingJob = null
    }
}
