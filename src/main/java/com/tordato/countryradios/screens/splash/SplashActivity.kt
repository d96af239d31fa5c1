/*
 * Shows the splash screen while a presenter runs app startup, then forwards to MainActivity with
 * the launching intent's data and extras, sometimes showing an app-open ad first. Navigation needs
 * two flags: mShouldOpenMainActivity, which is true only between onResume and onPause, and
 * mInitTaskFinished, which startFinished sets. Both onResume and startFinished call
 * openMainActivity, so whichever comes second actually navigates. The presenter is created in
 * onCreate, started in onStart, has its requests cancelled in onStop and is dropped in onDestroy.
 * A Firebase performance trace started in onCreate is stopped only on direct navigation and is
 * discarded otherwise.
 */
package com.tordato.countryradios.screens.splash

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.garlano.fullstory.FSWrapper
import com.garlano.fullstory.page.FSWrapperPage
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.utils.NotificationChannelsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.ActivitySplashCrBinding
import com.tordato.countryradios.notifications.recentcontent.RecentContentNotificationBuilder
import com.tordato.countryradios.screens.main.MainActivity
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

class SplashActivity : AppCompatActivity(), SplashPresenter.SplashView {

    /**
     * Navigation takes the trace with getAndSet(null), so stop runs at most once per started
     * trace. Showing an ad or reaching onStop clears the trace without stopping it.
     */
    private val screenTrace: AtomicReference<Trace?> = AtomicReference(null)

    private lateinit var binding: ActivitySplashCrBinding

    private var fsPage: FSWrapperPage? = null

    /**
     * True when the activity is recreated from saved state. In that case the lifecycle observer
     * skips preloading the app-open ad.
     */
    private var ignoreAppOpen: Boolean = false

    private var mInitTaskFinished = false
    private var mShouldOpenMainActivity = false
    /**
     * Set after an ad is shown, so the next openMainActivity call, for example on the resume after
     * the ad closes, goes straight to MainActivity.
     */
    private var appOpenDisplayed = false

    private var presenter: SplashPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        window.decorView

        super.onCreate(savedInstanceState)

        // declare references
        binding = ActivitySplashCrBinding.inflate(layoutInflater)
        setContentView(binding.root)
        fsPage = FSWrapper.page("Splash")

        processRecentContentLogic()
        // Set before initAds so the observer's onCreate sees the final value.
        ignoreAppOpen = savedInstanceState != null

        // init presenter
        presenter = SplashPresenter(this, MyApplication.getInstance(), CountryRadiosApplication.getInstance().uiRemoteConfig)

        // If the trace cannot start, screenTrace stays null and every later trace step does
        // nothing.
        runCatching {
            val trace = FirebasePerformance.startTrace("SPLASH_DURATION_NO_ADS")
            screenTrace.set(trace)
        }

        NotificationChannelsHelper.initializeNotificationChannels(this)

        initAds()

        FSWrapper.unmask(binding.splashIcon)
        FSWrapper.unmask(binding.splashAppName)

        requestNotificationPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter = null
    }

    fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip this
        // method.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {

            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                return

            // This waits until the activity is resumed and reads the preference off the main
            // thread. The flag is written once the request is made, whatever the user answers, so
            // the prompt appears at most once from this screen.
            lifecycleScope.launchWhenResumed {
                val asked: Boolean = withContext(Dispatchers.IO) { prefs.getBoolean(KEY_SPLASH_ASKED_NOTIFICATIONS_PERMISSION, false) }
                if (asked) return@launchWhenResumed

                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1365)
                launch(Dispatchers.IO) { prefs.edit { putBoolean(KEY_SPLASH_ASKED_NOTIFICATIONS_PERMISSION, true) } }
            }
        }
    }

    private fun initAds() {

        // When ad consent is still needed, no observer is registered, so AdManager gets no
        // lifecycle calls from this activity and nothing is preloaded.
        if (MyApplication.getInstance().adsConsent.needsUserConsent()) return

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                AdManager.onCreate(this@SplashActivity)
                if (!ignoreAppOpen) loadAppOpenAd()
            }

            override fun onStart(owner: LifecycleOwner) {
                AdManager.onStart(this@SplashActivity, null)
            }

            override fun onStop(owner: LifecycleOwner) {
                AdManager.onStop()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                AdManager.onDestroy()
            }
        })
    }

    public override fun onStart() {
        super.onStart()
        // This is non-null because onCreate always runs before onStart.
        presenter!!.startApp()
    }

    public override fun onResume() {
        super.onResume()
        mShouldOpenMainActivity = true
        fsPage?.started()

        openMainActivity()
    }

    public override fun onPause() {
        super.onPause()
        mShouldOpenMainActivity = false
        fsPage?.ended()
    }

    public override fun onStop() {
        super.onStop()

        // Pending startup work is cancelled here; the next onStart calls startApp again.
        presenter!!.cancelRequests()
        screenTrace.set(null)
    }

    fun canOpenMainActivity(): Boolean {
        if (!mShouldOpenMainActivity) {
            Timber.d("mShouldOpenMainActivity is false")
            return false
        }

        if (!mInitTaskFinished) {
            Timber.d("task did not finish yet")
            return false
        }
        return true
    }

    fun openMainActivity() {
        if (!canOpenMainActivity()) return

        // If showAppOpen displays an ad, the activity stays and the trace is discarded unstopped.
        if (!appOpenDisplayed && showAppOpen()) {
            screenTrace.set(null)
            appOpenDisplayed = true
            return
        }

        // Deep-link data and extras, including the recent-content extras, are passed on to
        // MainActivity.
        val data = intent?.data
        val extras = intent?.extras

        val intent = Intent(this, MainActivity::class.java)
        if (data != null) intent.data = data
        if (extras != null) intent.putExtras(extras)

        val trace = screenTrace.getAndSet(null)
        runCatching { trace?.stop() }

        startActivity(intent)
        // Finishing removes the splash from the back stack.
        finish()
    }

    fun processRecentContentLogic() {

        // A position of 0 counts as "not from a playable notification". For example, position 3
        // from launchIntentFromSuggestionsPlayable cancels the notification, logs the click and
        // returns without checking the listen flag.
        val position = intent?.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0) ?: 0
        if (position != 0) {
            RecentContentNotificationBuilder.cancelNotification(this)
            // is a click from notification
            MyApplication.getInstance().analyticsManager.clickedSuggestionsNotificationPlayable(position)
            return
        }

        val needsListen = intent?.getBooleanExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", false) ?: false
        if (needsListen) {
            MyApplication.getInstance().analyticsManager.clickedSuggestionsNotificationListen()
        }
    }

    /**
     * Presenter callback; it only navigates if the activity is currently resumed.
     */
    override fun startFinished() {
        mInitTaskFinished = true
        openMainActivity()
    }

    /**
     * The preload runs if either threshold is reached. For example, with sessionsCount 3,
     * showOnSplashAfterSession 5 and showOnResumeAfterSession 2, it preloads because 3 >= 2, yet
     * showAppOpen will not show it on the splash because 3 < 5.
     */
    fun loadAppOpenAd() {
        if (!AdManager.isAppOpenEnabled()) return
        val sessionsCount = MyApplication.getInstance().appUsageTrackerModule.sessionsCount

        val adsParams = AdManager.getAppOpenParameters() ?: return
        if (sessionsCount >= adsParams.showOnSplashAfterSession || sessionsCount >= adsParams.showOnResumeAfterSession) {
            AdManager.preloadAppOpen()
        }
    }

    /**
     * Returns true only when the splash threshold is met and AdManager reports the ad as shown.
     * Missing parameters mean no ad.
     */
    fun showAppOpen(): Boolean {
        val sessionsCount = MyApplication.getInstance().appUsageTrackerModule.sessionsCount

        val adsParams = AdManager.getAppOpenParameters() ?: return false
        return when {
            (sessionsCount >= adsParams.showOnSplashAfterSession) -> AdManager.showAppOpen(this, false)
            else -> false
        }
    }

    companion object {

        /**
         * Key in the default SharedPreferences that records that the notification prompt was
         * already made.
         */
        const val KEY_SPLASH_ASKED_NOTIFICATIONS_PERMISSION = "splash_asked_notifications_once"

        fun launchIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java)
        }

        fun launchIntentFromSuggestionsListen(context: Context): Intent {
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", true)
            return intent
        }

        /**
         * The position must be non-zero to be treated as a notification click by
         * processRecentContentLogic.
         */
        fun launchIntentFromSuggestionsPlayable(context: Context, deeplinkUri: Uri, position: Int): Intent {
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", position)
            intent.data = deeplinkUri
            return intent
        }
    }
}
