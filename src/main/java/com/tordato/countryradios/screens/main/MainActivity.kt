/*
 * Hosts the main screen: it inflates the layout, trims and binds the bottom bar to the navigation
 * graph, connects to the media browser service while started, and routes incoming intents (app
 * links, deep links, push extras, survey links) to tab changes, playback or podcast screens.
 * Clicks from the view model arrive as user actions and end in a navigation or a playFromMediaId
 * call on the transport controls. A radio deep link plays either when its lookup finishes with
 * controls already connected or later from the connection listener's onConnected. Startup also
 * launches the catalog sync service, gates the consent flow on time since first launch and asks
 * for location at most once per instance.
 */
package com.tordato.countryradios.screens.main

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MenuItem
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.iterator
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.navOptions
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupWithNavController
import com.garlano.android.getWeak
import com.garlano.android.showToastOnMainThread
import com.garlano.coreprovider.ads.banners.getAdaptiveBannerSize
import com.garlano.coreprovider.ads.notgdpr.PrivacyPolicy
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.listeners.PreloadConsentListener
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.fullstory.FSWrapper
import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Presenter
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.ui.SnackbarUtils
import com.tordato.countryradios.billing.BillingUseCase
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase
import com.tordato.countryradios.databinding.CrActivityMainBinding
import com.tordato.countryradios.notifications.recentcontent.RecentContentAlarmScheduler
import com.tordato.countryradios.parsers.applinks.AppLinksParser
import com.tordato.countryradios.parsers.messaging.RemoteNotificationParser
import com.tordato.countryradios.parsers.model.AppProxyAction
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupLocation
import com.tordato.countryradios.remoteconfig.nearme.shouldRequestLocationPermission
import com.tordato.countryradios.remoteconfig.nearme.toAnalytics
import com.tordato.countryradios.screens.common.tooltips.TooltipUtils
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningDialog
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningRemote
import com.tordato.countryradios.screens.main.MainActivityViewModel.UserAction
import com.tordato.countryradios.screens.survey.RemoteSurveyDialog
import com.tordato.countryradios.usecases.OpenSignalUseCases
import com.tordato.insightcore.InsightCoreWrapper
import com.tordato.speedchecker.wrapper.SpeedCheckerWrapper
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Implements DataCollectionWarningDialog.Listener so the data-collection dialog reports
 * privacy-policy clicks and dismissal back to this activity.
 */
@Suppress("unused")
class MainActivity : AppCompatActivity(),
    DataCollectionWarningDialog.Listener {

    companion object {
        /**
         * Request code passed to MytunerLocationManager.triggerLocationUpdate;
         * onRequestPermissionsResult only runs its location analytics branch when a result carries
         * this same code.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 21845
    }

    /**
     * Supplies user actions and the deep-link LiveData observed below; as a ViewModel it outlives
     * configuration changes, unlike the plain fields of this activity.
     */
    private val viewModel by viewModels<MainActivityViewModel>()
    private lateinit var binding: CrActivityMainBinding
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so its media controller
     * can be null outside that window and every reader checks for it.
     */
    internal lateinit var connection: MyMediaBrowserConnection
    /**
     * Plain field, so it starts false again for each new activity instance; within one instance it
     * limits checkShowLocationPopup to a single permission request.
     */
    private var requestedLocationBefore = false
    /**
     * Emptied by cancelDatabaseUpdate with clear(), which disposes the current subscriptions but
     * still accepts new ones afterwards.
     */
    val rxDisposable = CompositeDisposable()
    /**
     * Resolved lazily from gamesRepositoryProvider on first access, which is the first bottom-bar
     * selection reported in reportScreen.
     */
    private val gamesRepository: GamesRepository2 by lazy { gamesRepositoryProvider.appProvidedValue }
    /**
     * Resolved lazily on first access, which happens during initBottomMenu in onCreate.
     */
    private val uiRemoteConfig: CountryRadiosUIRemoteConfig by lazy { uiRemoteConfigProvider.appProvidedValue }
    /**
     * Assigned in onCreate before initBottomMenu and configureNavigationController, so the item
     * listener and permission callback can use it; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var analytics: AnalyticsManager2

    /**
     * Registered in onStart and unregistered in onStop, so playback-start broadcasts are only
     * handled while the activity is visible.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                MediaService2Presenter.PLAYABLE_START_SUCCESS -> {
                    // Launched on lifecycleScope, so the delayed call is dropped if the activity
                    // is destroyed during the 500 ms wait.
                    lifecycleScope.launch {
                        delay(500)
                        playableStartSuccess(this@MainActivity)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Access the decor view before super.onCreate
        window.decorView

        super.onCreate(savedInstanceState)
        binding = CrActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Tablets and TVs follow the sensor in every orientation; phones are locked to portrait.
        if(MyApplication.instance.isTablet || MyApplication.instance.isAndroidTV) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Runs on the launch intent here and again from onNewIntent, so survey links are handled
        // on a cold start and on an already running instance.
        checkFirebaseSurvey(intent)
        calculateBannerHeight()
        observeViewModel()

        analytics = MyApplication.instance.analyticsManager
        // Only schedules a coroutine; the sync service itself starts one second later.
        startUpdateService()
        initBottomMenu()
        configureNavigationController()
        // The connection is only created here; connect() waits for onStart. The data listener
        // holds the activity through a weak reference, while the connection listener is an inner
        // class with a strong one.
        connection = MyMediaBrowserConnection(this, MediaService2::class.java).apply {
            setConnectionListener(MainActivityConnectionListener())
            addMediaControllerListener(MainActivityDataListener(this@MainActivity.getWeak()))
        }

        reportAnalyticsListingType()
        AdManager.onCreate(this)
        // Runs after the bottom bar and navigation controller are set up, because handling a link
        // may select a bottom-bar item or navigate.
        verifyUserNavigation(intent)

        RecentContentAlarmScheduler.scheduleSuggestedNotification(application)

        // May return without observing anything; see the time threshold in observeAdsGdprForm.
        observeAdsGdprForm()

        SpeedCheckerWrapper.init(this)

        maskFullStoryElements()
    }

    /**
     * Paid users never get the popup; for others the call suspends until the lifecycle is at least
     * RESUMED, so the consent form is only shown over a resumed screen.
     */
    suspend fun showConsentPopup() {
        if (AppSettingsManager.isPaid()) return
        withResumed {
            MyApplication.instance.adsConsent.loadAndShowConsentPopup(this, false)
        }
    }

    /**
     * Handles intents delivered to an already running instance with the same routing and survey
     * check used in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        verifyUserNavigation(intent)
        checkFirebaseSurvey(intent)
    }

    /**
     * Subscribes to the consent preload only once the app has been installed long enough. Example:
     * first launch at 10:00 and now 10:45 gives 45 minutes; with a configured threshold of 60 it
     * returns, at 61 minutes it subscribes.
     */
    private fun observeAdsGdprForm() {
        val firstLaunchTimestamp = AdPreferencesUseCase(applicationContext).getFirstLaunchTimestamp()
        // -1 marks that no first-launch timestamp is stored, so nothing is observed.
        if (firstLaunchTimestamp == -1L) return
        val timeNow = Calendar.getInstance().timeInMillis
        // Integer division truncates toward zero: 119 999 ms gives 1 minute, not 2.
        val timeSinceFirstLaunchMinutes = (timeNow - firstLaunchTimestamp) / (1000 * 60)
        val remoteConfig = uiRemoteConfig.cmpConfiguration
        if (timeSinceFirstLaunchMinutes < remoteConfig.timeSinceFirstLaunchMinutes) return
        val adsConsent = MyApplication.instance.adsConsent
        adsConsent.observePreload(object : PreloadConsentListener {
            override fun onRequestFinished(
                success: Boolean,
                insideConsentRegion: Boolean,
                needsConsent: Boolean
            ) {
                // Failed preload requests are ignored. Successful ones are handled on
                // lifecycleScope and receive timeNow as captured at registration, not the moment
                // the request finished.
                if (success) {
                    lifecycleScope.launch {
                        handleAdsGdprRequestFinished(
                            insideConsentRegion,
                            this@MainActivity,
                            needsConsent,
                            adsConsent,
                            timeNow,
                            remoteConfig
                        )
                    }
                }
            }
        })
    }

    /**
     * Each call registers another listener, built from the consent object and this activity.
     */
    fun observeCmpDialogFinished(adsConsent: AdsConsent) {
        adsConsent.addConsentListener(cmpDialogFinishedListener(adsConsent, this))
    }

    /**
     * Requests location at most once per instance, and only when the remote near-me rule for this
     * popup location and the usage tracker say so.
     */
    fun checkShowLocationPopup(location: NearMePopupLocation) {
        if(requestedLocationBefore) return
        val config = uiRemoteConfig.showNearMePermission()
        if (shouldRequestLocationPermission(
                config,
                location,
                CountryRadiosApplication.instance.appUsageTrackerModule
            )
        ) {
            // Set before triggering, so later calls such as the one in every onStart return early
            // even if the user never answers the prompt.
            requestedLocationBefore = true
            MytunerLocationManager.triggerLocationUpdate(this, LOCATION_PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Only LIST and GRID are reported; any other listing type leaves the analytics value
     * unchanged.
     */
    private fun reportAnalyticsListingType() {
        val listingType = GetListingTypeUseCase(application)
        when (listingType) {
            ListingType.LIST -> analytics.setCurrentListingType(false)
            ListingType.GRID -> analytics.setCurrentListingType(true)
            else -> {}
        }
    }

    /**
     * Picks the source by intent shape: a data URI wins over extras, so an intent carrying both is
     * parsed as a link. The source label is only used by the radio branch.
     */
    private fun verifyUserNavigation(intent: Intent?) {
        if (intent == null) return
        val safeUri = intent.data
        val bundle = intent.extras

        var parsingStatus = ""
        val parsed: AppProxyAction? =
            if (safeUri != null) {
                // Any scheme containing http in any case, which includes https, is labelled
                // APP_LINKS; any other scheme is DEEP_LINKS.
                parsingStatus = if (safeUri.scheme?.contains("http", ignoreCase = true) == true) {
                    "APP_LINKS"
                } else {
                    "DEEP_LINKS"
                }
                AppLinksParser.parse(safeUri)
            } else if (bundle != null) {
                parsingStatus = "PUSH_NOTIFICATION"
                RemoteNotificationParser.parseLaunchActivity(bundle)
            } else {
                null
            }

        // Unparseable links and intents without data or extras stop here.
        if (parsed == null) return

        when (parsed) {
            AppProxyAction.MenuPodcasts -> {
                // Setting selectedItemId runs the item-selected listener, so analytics and
                // navigation happen exactly as for a user tap.
                binding.crBottombar.selectedItemId = R.id.tab_podcasts
            }
            AppProxyAction.MenuStationsOrLocals -> {
                binding.crBottombar.selectedItemId = R.id.tab_locals
            }
            is AppProxyAction.OpenHomeTab -> {
                //1.- Change main menu
                binding.crBottombar.selectedItemId = R.id.tab_nationals
                //2.- Open desired section
                viewModel.deeplinkSelectHomeTab(parsed.tabKey)
            }
            is AppProxyAction.PlayRadio -> {
                // Hands the source label to the view model along with the parsed radio action.
                loadDeepLinkRadio(parsed, parsingStatus)
            }
            is AppProxyAction.ShowPodcastEpisodes -> {
                loadDeepLinkPodcast(parsed)
            }
            AppProxyAction.PresentBuyPro -> {
                val billingModule = MyApplication.instance.billingModule
                // Starts the purchase flow with this activity as host and the pro_upgrade label.
                BillingUseCase.triggerAppPurchase(billingModule, this, "pro_upgrade")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending Rx subscriptions before the ad manager is torn down.
        cancelDatabaseUpdate()
        AdManager.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Pairs with onStop: connect/disconnect, ad start/stop and receiver register/unregister,
        // so these resources are only held while the activity is started.
        connection.connect()
        AdManager.onStart(this, binding.bannerContainer)
        EventsHelper.registerReceiver(this, eventsReceiver, MediaService2Presenter.PLAYABLE_START_SUCCESS)
        // Evaluated on every start; the requestedLocationBefore flag stops repeat requests within
        // one instance.
        checkShowLocationPopup(NearMePopupLocation.SHOW_AT_MAIN_ACTIVITY)
    }

    override fun onStop() {
        super.onStop()
        EventsHelper.unregisterReceiver(this, eventsReceiver)
        AdManager.onStop()
        connection.disconnect()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if(requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            MytunerLocationManager.onRequestPermissionsResult(this, permissions, grantResults)
            val isPermissionGranted = MytunerLocationManager.hasCoarseOrFinePermission(this)
            val nearMePopupConfig = uiRemoteConfig.showNearMePermission()
            // A grant logs granted; a denial where needsAnyPermissionRationale is true logs
            // rejected; a denial where it is false logs nothing.
            when {
                isPermissionGranted -> {
                    analytics.permissionLocationGranted(
                        nearMePopupConfig.popupLocation.toAnalytics()
                    )
                }
                MytunerLocationManager.needsAnyPermissionRationale(this) -> {
                    analytics.permissionLocationRejected(
                        nearMePopupConfig.popupLocation.toAnalytics()
                    )
                }
            }
        }

        // indexOf returns -1 for a permission absent from the result and getOrNull(-1) is null, so
        // a missing entry counts as not granted. This check runs for every request code, not only
        // the location one.
        val isCoarseLocationGranted =
            (grantResults.getOrNull(permissions.indexOf(Manifest.permission.ACCESS_COARSE_LOCATION)) == PackageManager.PERMISSION_GRANTED)
        val isFineLocationGranted =
            (grantResults.getOrNull(permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED)
        if (isCoarseLocationGranted || isFineLocationGranted) {
            // Any granted coarse or fine location permission persists the tops-menu consent with
            // false.
            changeTopsMenuConsent(false)
        }
    }

    private fun calculateBannerHeight() {
        // Gives the container the adaptive banner's height before any ad is loaded into it.
        val bannerHeight = getAdaptiveBannerSize(this).getHeightInPixels(this)
        binding.bannerContainer.minimumHeight = bannerHeight
    }

    private fun initBottomMenu() {
        val bottomNavigationView = binding.crBottombar

        // Rebuilds the menu first, so the tab removals below act on the rebuilt items.
        removeBottomMenuTints()

        //Remove world tab if not enabled
        if(!uiRemoteConfig.showWorldTab()) {
            binding.crBottombar.menu.removeItem(R.id.tab_world)
        }

        //Remove podcast tab if not enabled
        if(!arePodcastsEnabled()) {
            bottomNavigationView.menu.removeItem(R.id.tab_podcasts)
        }

        // Finish the menu setup once the root view has been laid out
        binding.root.post {
            // Launched on lifecycleScope, so the rest of the setup is cancelled if the activity is
            // destroyed before or while it runs.
            lifecycleScope.launch {
                initBottomMenuCoroutine(this@MainActivity)
            }
        }
    }

    private fun configureNavigationController() {
        val navController = findNavController(R.id.nav_host_fragment)
        // Must run after initBottomMenu, since the graph's start destination is taken from the
        // first item left in the trimmed menu.
        inflateNavigationGraphDynamically(navController)

        val bottomBar = binding.crBottombar
        bottomBar.setupWithNavController(navController)
        // Replaces the listener installed by setupWithNavController. Returning true keeps the
        // tapped item shown as selected even when both navigation attempts fail.
        bottomBar.setOnItemSelectedListener { item ->
            reportScreen(item.itemId)

            // Retry once when the first navigation attempt fails
            if (!item.onNavDestinationSelected(navController)) {
                item.onNavDestinationSelected(navController)
            }

            true
        }

        //Clear bottom menu selection when preferences fragment is opened
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.isPreferencesScreen()) {
                // clearBottomMenuSelection wraps its work in runCatching, so failures of the menu
                // internals are returned, not thrown here.
                clearBottomMenuSelection()
            }
        }

        // Registered with this activity as lifecycle owner, so the callback is only active while
        // the activity is at least started and is removed when it is destroyed.
        val backPressedCallback = backPressCallback(navController, this)
        onBackPressedDispatcher.addCallback(
            this,
            onBackPressed = backPressedCallback
        )
    }

    /**
     * Pops the current entry first, then navigates to the nationals tab with options built from
     * the same controller.
     */
    fun navigateToHomeWithoutBackStack(navController: NavController) {
        navController.popBackStack()
        val options = navOptions(navigateToHomeOptions(navController))
        navController.navigate(
            R.id.tab_nationals,
            null,
            options
        )
    }

    private fun inflateNavigationGraphDynamically(navController: NavController) {
        val graph = navController.navInflater.inflate(R.navigation.cr_nav_graph_main)
        // The graph starts at whichever tab is first after initBottomMenu removed disabled ones,
        // so a removed tab is never the start screen.
        graph.setStartDestination(binding.crBottombar.menu.getItem(0).itemId)
        navController.graph = graph
    }

    private fun observeViewModel() {
        // Tied to this activity's lifecycle; DeeplinkSelectHomeTab and TooltipHighlightHomeTab do
        // nothing here.
        viewModel.userActions.observe(this) { userAction ->
            when(userAction) {
                is UserAction.ClickedSearchBar -> openSearch()
                is UserAction.ClickedItem -> processClickedItem(userAction)
                is UserAction.DeeplinkSelectHomeTab -> {}
                is UserAction.TooltipHighlightHomeTab -> {}
            }
        }
    }

    private fun processClickedItem(userAction: UserAction.ClickedItem) {
        // Podcast is checked before Playable, so a value matching both opens the detail screen and
        // is not played.
        when(userAction.item) {
            is Podcast -> {
                findNavController(R.id.nav_host_fragment).navigate(
                    CrNavGraphMainDirections.actionToPodcastDetailFragment(userAction.item)
                )
            }
            is Playable -> {
                val mediaControllerCompat = connection.getMediaController()
                val mediaControllerCompatTransportControls = mediaControllerCompat?.transportControls
                // Without a connected controller the click has no effect.
                if(mediaControllerCompatTransportControls != null) {
                    val selectedItem = userAction.item

                    // Bundle sized for the one statistics extra read by the media session.
                    val extras = Bundle(1)
                    extras.putString("tordato.STATISTICS", userAction.statisticsOpenSource)
                    mediaControllerCompatTransportControls.playFromMediaId(selectedItem.mediaID, extras)

                    // Recorded only after playFromMediaId has been sent.
                    ClickedPlayUseCase.invoke(true)
                }
            }
        }
    }

    private fun startUpdateService() {
        // Waits one second after creation; ensureActive throws CancellationException if the scope
        // was cancelled meanwhile, so the service is not started for a destroyed activity.
        lifecycleScope.launch {
            delay(1000)
            ensureActive()
            val intent = Intent(this@MainActivity, APISyncService::class.java)
            // Started from the application context; the toast follows only when remote config
            // enables it.
            ContextCompat.startForegroundService(application, intent)
            showCatalogUpdateToast()
        }
    }

    private fun showCatalogUpdateToast() {
        if(!uiRemoteConfig.showDatabaseUpdateToast()) {
            return
        }

        val userFriendlyString = getString(R.string.TRANS_UPDATING_CONTENT)
        // Safe to call from this coroutine because the helper posts the toast to the main thread.
        showToastOnMainThread(userFriendlyString)
    }

    /**
     * Called from onDestroy; public so other code can stop the same subscriptions earlier.
     */
    fun cancelDatabaseUpdate() {
        rxDisposable.clear()
    }

    /**
     * A build-time resource flag, unlike the remote-config switch used for the world tab.
     */
    fun arePodcastsEnabled() : Boolean {
        return resources.getBoolean(R.bool.cr_podcasts_enabled)
    }

    /**
     * Each known tab registers its menu type with the games repository and logs its click; while
     * sessionsCount is 0 or 1 it also logs the matching first-session click category. Unknown ids
     * do nothing.
     */
    fun reportScreen(itemId: Int) {
        when (itemId){
            R.id.tab_nationals -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.NATIONALS)
                analytics.clickedNationals()
                if (MyApplication.instance.appUsageTrackerModule.sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.HomeOrNationals)
                }
            }
            R.id.tab_locals -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.REGIONALS)
                analytics.clickedRegionals()
                if (MyApplication.instance.appUsageTrackerModule.sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.RegionList)
                }
            }
            R.id.tab_world -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.WORLD)
                analytics.clickedWorld()
                if (MyApplication.instance.appUsageTrackerModule.sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.World)
                }
            }
            R.id.tab_favorites -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.FAVORITES)
                analytics.clickedFavorites()
                if (MyApplication.instance.appUsageTrackerModule.sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.Favorites)
                }
            }
            R.id.tab_podcasts -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.PODCASTS)
                analytics.clickedPodcasts()
                if (MyApplication.instance.appUsageTrackerModule.sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.Podcasts)
                }
            }
        }
    }

    /**
     * In the first session the very first click is logged once as a search first-click, with
     * disableFirstClick marking it used; every search click in that session also logs a
     * first-session any-click.
     */
    private fun openSearch() {
        MyApplication.instance.appUsageTrackerModule.let {
            if (it.sessionsCount <= 1) {
                if (!it.hasExecutedFirstClick()) {
                    it.disableFirstClick()
                    analytics.firstSessionFirstClickSearch()
                }
                analytics.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.Search)
            }
        }

        findNavController(R.id.nav_host_fragment).navigate(
            CrNavGraphMainDirections.actionToSearchFragment()
        )
    }

    override fun clickedShowPrivacyPolicy() {
        // Called by DataCollectionWarningDialog when its privacy-policy link is clicked.
        PrivacyPolicy.showScreen(this)
    }

    /**
     * Dismissal is handled as acceptance: consent is persisted with false, InsightCore is told the
     * form was accepted, and the OpenSignal step runs on the IO dispatcher in GlobalScope,
     * outliving the activity.
     */
    override fun dismissedDialog() {
        changeTopsMenuConsent(false)
        InsightCoreWrapper.onConsentFormAccepted(true)
        GlobalScope.launch(Dispatchers.IO) {
            OpenSignalUseCases.onPrivacyPopupAccepted(application)
        }
    }

    /**
     * GlobalScope lets the write finish after the activity is gone; callers here ignore the
     * returned Job.
     */
    private fun changeTopsMenuConsent(shareInfo: Boolean): Job =
        GlobalScope.launch { persistTopsMenuConsent(shareInfo) }

    fun showTopsMenuDialog() {
        DataCollectionWarningRemote.showDynamicDialog(this)
    }

    /**
     * A null tint list shows icons in their own colors. Items are snapshotted, the menu cleared,
     * and each re-added with its group, id, order, title, visibility and icon; no other item
     * attribute is copied.
     */
    private fun removeBottomMenuTints() {
        binding.crBottombar.itemIconTintList = null
        val tempList = ArrayList<MenuItem>()
        val bottomMenu = binding.crBottombar.menu
        for (index in 0 until bottomMenu.size()) {
            tempList.add(bottomMenu.getItem(index))
        }
        bottomMenu.clear()
        for (menuItem in tempList) {
            val addedItem = bottomMenu.add(
                /* groupId = */ menuItem.groupId,
                /* itemId = */ menuItem.itemId,
                /* order = */ menuItem.order,
                /* title = */ menuItem.title
            )
            addedItem.isVisible = menuItem.isVisible
            addedItem.icon = menuItem.icon
        }
    }

    /**
     * An exclusive checkable item goes through its group's exclusive checking when set, so each
     * item is made non-exclusive, unchecked, then restored. Dispatch is paused so the bar updates
     * once at the end.
     */
    private fun clearBottomMenuSelection(): Result<Unit> = kotlin.runCatching {
        val menu = binding.crBottombar.menu
        if (menu is MenuBuilder) {
            menu.stopDispatchingItemsChanged()
            for (item in menu) {
                // A cast failure throws inside runCatching and ends as a failed Result.
                item as MenuItemImpl
                val wasExclusiveCheckable = item.isExclusiveCheckable
                item.isExclusiveCheckable = false
                item.isChecked = false
                item.isExclusiveCheckable = wasExclusiveCheckable
            }
            menu.startDispatchingItemsChanged()
        }
    }

    /**
     * True only while the browser connection exposes a media controller with transport controls.
     */
    private fun hasMediaSessionControls() = connection.getMediaController()?.transportControls != null

    private fun loadDeepLinkRadio(parsed: AppProxyAction.PlayRadio, parsingStatus: String) {
        viewModel.loadRadioDeepLink(parsed, parsingStatus)
        // The observer removes itself on the first value it receives, so each call reacts to one
        // result only.
        viewModel.deepLinkPlayRadio.observe(this, object: Observer<Pair<String, RadioDeeplinkInfo>?> {
            override fun onChanged(pair: Pair<String, RadioDeeplinkInfo>?) {
                viewModel.deepLinkPlayRadio.removeObserver(this)
                if(pair != null && pair.second != null) {
                    //Wait until connected to start service
                    if(hasMediaSessionControls()) {
                        // If not connected yet, MainActivityConnectionListener.onConnected later
                        // calls verifyDeeplinkPlayRadio for the same pending value.
                        verifyDeeplinkPlayRadio()
                    }
                    // The favorite prompt appears only when the link asked for it and the radio
                    // isn't already a favorite; LENGTH_INDEFINITE keeps it until an action or
                    // dismissal.
                    if(parsed.addFavorite && !pair.second.isFavorite) {
                        val messageAddToFavorite = getString(R.string.TRANS_FAVORITE_ADD_PROMPT, pair.second.title)
                        val rowView = binding.root
                        SnackbarUtils.showTwoActions(
                            rowView, messageAddToFavorite, Snackbar.LENGTH_INDEFINITE,
                            getString(R.string.TRANS_LOGOUT_CONFIRMATION_YES),
                            getString(R.string.TRANS_LOGOUT_CONFIRMATION_NO),
                            confirmRadioFavorite(this@MainActivity, pair.second),
                            deepLinkRadioDismissAction
                        )
                    }
                }
            }
        })
    }

    /**
     * Shared by the deep-link observer and onConnected. It reads the pending statistics and radio
     * info, clears them from the view model, then plays through the session when controls exist.
     */
    private fun verifyDeeplinkPlayRadio() {
        val value = viewModel.deepLinkPlayRadio.value ?: return
        viewModel.clearDeeplinkData()
        val (statistics, info) = value
        val transportControls = connection.getMediaController()?.transportControls ?: return
        // Clear the intent data once it has been handled
        intent.data = null
        // Stores the emptied intent back as the activity's intent.
        this.setIntent(intent)
        val radioMediaId = MediaServiceMediaId.RadioId(info.id)
        // The radio id is wrapped as a session media id, not sent raw.
        val mediaId = radioMediaId.toMediaSessionId()
        transportControls.playFromMediaId(
            mediaId,
            bundleOf("tordato.STATISTICS" to statistics)
        )
        ClickedPlayUseCase.invoke(true)
    }

    private fun loadDeepLinkPodcast(parsed: AppProxyAction.ShowPodcastEpisodes) {
        val id = parsed.podcastId
        if(id == null) {
            // A link without a podcast id only produces a debug log.
            Timber.d("failed podcast parse")
        } else {
            showDeeplinkPodcast(id)
        }
    }

    private fun showDeeplinkPodcast(id: Long) {
        viewModel.loadPodcastInfo(id)
        viewModel.podcastInfo.observe(this, object: Observer<PodcastDeeplinkInfo?> {
            override fun onChanged(data: PodcastDeeplinkInfo?) {
                // Same one-shot observer pattern as the radio deep link.
                viewModel.podcastInfo.removeObserver(this)
                if(data != null && data.podcast != null) {
                    viewModel.clearDeeplinkData()
                    // Switches to the podcasts tab before navigating, so the detail screen opens
                    // on top of that tab.
                    binding.crBottombar.selectedItemId = R.id.tab_podcasts
                    findNavController(R.id.nav_host_fragment).navigate(
                        CrNavGraphMainDirections.actionToPodcastDetailFragment(data.podcast)
                    )

                    // Only non-favorite podcasts get the add-to-favorites prompt.
                    if(!data.isFavorite) {
                        val messageAddToFavorite = getString(R.string.TRANS_FAVORITE_ADD_PROMPT, data.podcast.name)
                        val rowView = binding.root
                        SnackbarUtils.showTwoActions(
                            rowView, messageAddToFavorite, Snackbar.LENGTH_INDEFINITE,
                            getString(R.string.TRANS_LOGOUT_CONFIRMATION_YES),
                            getString(R.string.TRANS_LOGOUT_CONFIRMATION_NO),
                            confirmPodcastFavorite(this@MainActivity, data),
                            podcastDeeplinkDismissAction
                        )
                    }
                }
            }
        })
    }

    private fun checkFirebaseSurvey(bundleIntent: Intent?) {
        if (bundleIntent == null) return

        val pathSegment = bundleIntent.data?.let {
            if (it.scheme != "survey") null else { it.lastPathSegment }
        }
        if (pathSegment != null) {
            // Every matching intent shows a new dialog instance under the REMOTE_SURVEY tag.
            RemoteSurveyDialog.newInstance(pathSegment).show(supportFragmentManager, "REMOTE_SURVEY")
        }
    }

    fun showTooltipHomeTab(message: String, type: TooltipData.HighlightHomeTab, preferenceName: String) {
        val isHomeTabSelected = binding.crBottombar.selectedItemId == R.id.tab_nationals

        //Switch to the home tab first if it isn't selected
        if(!isHomeTabSelected) {
            binding.crBottombar.selectedItemId = R.id.tab_nationals
        }

        // Runs after the tab switch, whose navigation already went through the item listener.
        viewModel.showTooltipHomeTab(message, type, preferenceName)
    }

    /**
     * Returns silently when the podcasts item was removed from the bar; the lambda given to
     * showTooltip selects the podcasts tab.
     */
    fun showTooltipPodcasts(message: String, preferenceName: String) {
        val bottomNav = binding.crBottombar
        val bottomNavPodcastsButton = bottomNav.findViewById<View>(R.id.tab_podcasts)

        if (bottomNavPodcastsButton == null) return

        TooltipUtils.showTooltip(
            this,
            message,
            R.drawable.icon_podcasts_white, bottomNavPodcastsButton, preferenceName
        ) {
            binding.crBottombar.selectedItemId = R.id.tab_podcasts
        }
    }

    /**
     * Same as showTooltipPodcasts but anchored on the favorites item.
     */
    fun showTooltipFavorites(message: String, preferenceName: String) {
        val bottomNav = binding.crBottombar
        val bottomNavFavButton = bottomNav.findViewById<View>(R.id.tab_favorites)

        if (bottomNavFavButton == null) return

        TooltipUtils.showTooltip(
            this,
            message,
            R.drawable.icon_favorites_white, bottomNavFavButton, preferenceName
        ) {
            binding.crBottombar.selectedItemId = R.id.tab_favorites
        }
    }

    /**
     * Needs the dynamic header in the current layout; if it or its settings button is missing,
     * nothing is shown. The lambda selects tab_preferences.
     */
    fun showTooltipPreferences(message: String, preferenceName: String) {
        val settingsButton = binding.root.findViewById<MainActivityDynamicHeader>(
            R.id.dynamic_header
        )?.btnSettings ?: return

        TooltipUtils.showTooltip(
            this,
            message,
            R.drawable.icon_settings_white, settingsButton, preferenceName
        ) {
            binding.crBottombar.selectedItemId = R.id.tab_preferences
        }
    }

    /**
     * Masks the ad banner area in FullStory capture while the bottom bar and mini player stay
     * visible to it.
     */
    private fun maskFullStoryElements() {
        FSWrapper.mask(binding.bannerContainer)
        FSWrapper.unmask(binding.crBottombar)
        FSWrapper.unmask(binding.crMiniplayerContainer)
    }

    /**
     * Holds the activity only weakly; both callbacks do nothing.
     */
    internal class MainActivityDataListener constructor(private val activity: WeakReference<MainActivity>) : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(compat: MediaMetadataCompat?) {}

        override fun onPlaybackStateChanged(compat: PlaybackStateCompat?) {}
    }

    /**
     * An inner class, so it keeps a strong reference to the activity; on connect it plays any
     * radio deep link that was waiting for transport controls.
     */
    internal inner class MainActivityConnectionListener : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(controller: MediaControllerCompat) {
            Timber.d("onConnected()")
            verifyDeeplinkPlayRadio()
        }

        override fun onDisconnected() {
            Timber.d("onDisconnected()")
        }
    }

}

/**
 * NavDestination.displayName includes the package and id name, so the suffix matches the
 * preferences tab; a null destination or null name gives false.
 */
fun NavDestination?.isPreferencesScreen() = this?.displayName?.endsWith("/tab_preferences") == true
