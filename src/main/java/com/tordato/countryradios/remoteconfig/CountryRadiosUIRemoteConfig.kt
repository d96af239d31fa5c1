/*
 * Reads Firebase Remote Config keys that shape the UI: the near-me popup, tooltips, splash
 * restart, world tab, consent popup, four-column grid, player MREC and the database-update toast.
 * A key's value is used only when its source is remote or an in-app default. Otherwise each getter
 * returns its own fixed fallback, and parse failures also fall back. Most flags are copied into
 * private fields at construction and again by updateRemoteState. Tooltips, the near-me popup and
 * the toast flag are read live on every call. The grid getters combine the cached four-items flag
 * with a check of screen type and width.
 */
package com.tordato.countryradios.remoteconfig

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.tordato.countryradios.R
import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupConfiguration
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupParser
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupRemoteConfig
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipDataParser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class CountryRadiosUIRemoteConfig(
    private val application: Application,
    private val analyticsManager: AnalyticsManager2
) {

    private var showNearMePopup: NearMePopupRemoteConfig =
        NearMePopupRemoteConfig.DEFAULT

    var cmpConfiguration: CmpPopupConfiguration =
        CmpPopupConfiguration.DEFAULT; private set

    /**
     * Re-copies the remote values into the cached fields, so the grid, splash, world-tab, MREC and
     * consent getters reflect config activated after construction.
     */
    fun updateRemoteState() {
        updateVariables()
        generateABTestingEvents()
    }

    private fun generateABTestingEvents() {}

    /**
     * Reads the live config on every call rather than the cached showNearMePopup field.
     */
    fun showNearMePermission(): NearMePopupRemoteConfig = remoteShowNearMePopup

    fun getTooltips(): List<TooltipData> = remoteTooltips

    fun shouldRestartSplash(): Boolean = restartSplash

    fun showWorldTab(): Boolean = showWorldTab


    /**
     * Four columns only on a medium smartphone with the four-items flag on; otherwise the resource
     * value, which isSmartphone treats as 3 on phones.
     */
    fun getTotalSpan(): Int =
        if (isMediumSmartphone() && useFourItems) 4
        else application.resources.getInteger(R.integer.v_best_span_total)

    /**
     * In four-column mode every ad spans the full row of 4.
     */
    fun getAdsSpanLookup(): GetContentAdsSpanSize =
        if (isMediumSmartphone() && useFourItems) GetContentAdsSpanSize { _, _ -> 4 }
        else GetContentAdsSpanSize.DefaultGetAdsSpan

    /**
     * In the four-column grid, first and last items fill the whole row of 4 and every other item
     * occupies a single span.
     */
    fun getContentSpanLookup(): GetContentAdsSpanSize =
        if (isMediumSmartphone() && useFourItems) GetContentAdsSpanSize { _, isFirstOrLast -> if (isFirstOrLast) 4 else 1 }
        else GetContentAdsSpanSize.DefaultGetContentSpan

    /**
     * Four-column mode uses a fixed interval of 15 instead of the default.
     */
    fun getAdapterAdInterval(): GetAdapterAdInterval =
        if (isMediumSmartphone() && useFourItems) GetAdapterAdInterval { 15 }
        else GetAdapterAdInterval.Default

    /**
     * Defaults to true and honours the key only when the value came from the server, so an in-app
     * default alone cannot turn the toast off.
     */
    fun showDatabaseUpdateToast(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val dbUpdateToastEnabled = remoteConfig.getValue("ANDROID_SHOW_DB_UPDATE_TOAST")
        return if (dbUpdateToastEnabled.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            dbUpdateToastEnabled.asBoolean()
        } else {
            true
        }
    }

    private var useFourItems : Boolean = false
    var enablePlayerMREC : Boolean = false; private set
    private var restartSplash : Boolean = false
    private var showWorldTab : Boolean = false

    /**
     * This block must stay below the field declarations: Kotlin runs initializers in textual
     * order, so earlier placement would let the false initializers overwrite what updateVariables
     * sets.
     */
    init {
        updateVariables()
    }

    private fun updateVariables() {
        showNearMePopup = remoteShowNearMePopup
        useFourItems = remoteUseFourItems
        enablePlayerMREC = remoteEnablePlayerMREC
        restartSplash = getRestartSplash()
        showWorldTab = remoteShowWorldTab
        cmpConfiguration = remoteCmpConfiguration
    }

    /**
     * Both checks must pass: a 3-column resource layout and a window at least 330 dp wide.
     */
    fun isMediumSmartphone(): Boolean = isSmartphone() && isAtLeastMediumWidth()

    fun isSmartphone(): Boolean {
        val bestSpanTotal = application.resources.getInteger(R.integer.v_best_span_total)
        // Any span total other than exactly 3 counts as not a smartphone.
        return bestSpanTotal == 3
    }

    fun isAtLeastMediumWidth(): Boolean {
        val wm =
            application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val density = application.resources.displayMetrics.density
        // Width in dp is pixels divided by density, truncated: 1080 px at density 3.0 gives 360,
        // which passes; 720 px at 2.75 gives 261, which fails. From API R the current window
        // bounds are used, so a split-screen window can fail; older versions measure the full real
        // display.
        val currentWidth: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (wm.currentWindowMetrics.bounds.width() / density).toInt()
        } else {
            val display = wm.defaultDisplay
            val realSize = Point()
            display.getRealSize(realSize)
            (realSize.x / density).toInt()
        }

        return currentWidth >= 330
    }

    companion object {
        private const val USE_GRID_FOUR = "USE_GRID_FOUR"

        private const val TOOLTIPS = "TOOLTIPS"

        private const val ENABLE_PLAYER_DETAIL_MREC = "ENABLE_PLAYER_DETAIL_MREC"
    }
    /**
     * A value that fails to parse gives false, but a value from neither source (no server value
     * and no in-app default) gives true, so the four-column grid is on by default.
     */
    private val remoteUseFourItems: Boolean
        get() {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            return remoteConfig.getValue(USE_GRID_FOUR).let {
                if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                    it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
                ) {
                    it.runCatching { asBoolean() }.getOrDefault(false)
                } else {
                    true
                }
            }
        }

    /**
     * Any exception thrown while parsing the string yields TooltipDataParser.EMPTY instead of
     * propagating.
     */
    private val remoteTooltips: List<TooltipData>
        get() {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            return remoteConfig.getValue(TOOLTIPS).let {
                if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                    it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
                ) {
                    it.runCatching { TooltipDataParser.parseRoot(asString()) }
                        .getOrDefault(TooltipDataParser.EMPTY)
                } else {
                    TooltipDataParser.EMPTY
                }
            }
        }

    /**
     * Same rules as the four-items flag: a parse failure gives false, and a missing value turns
     * the MREC on.
     */
    private val remoteEnablePlayerMREC: Boolean
        get() {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            return remoteConfig.getValue(ENABLE_PLAYER_DETAIL_MREC).let {
                if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                    it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
                ) {
                    it.runCatching { asBoolean() }.getOrDefault(false)
                } else {
                    true
                }
            }
        }

    /**
     * A parse failure or a missing value both give NearMePopupRemoteConfig.DEFAULT.
     */
    private val remoteShowNearMePopup: NearMePopupRemoteConfig
        get() {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            return remoteConfig.getValue("SHOW_LOCATION_POPUP_SETTINGS").let {
                if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                    it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
                ) {
                    it.runCatching { NearMePopupParser.parse(asString()) }
                        .getOrDefault(NearMePopupRemoteConfig.DEFAULT)
                } else {
                    NearMePopupRemoteConfig.DEFAULT
                }
            }
        }

    private fun getRestartSplash(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val restart = remoteConfig.getValue("SPLASH_1_HOUR")
        // Unlike the four-items and MREC flags, a static source here means false.
        return if (restart.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
            restart.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            restart.asBoolean()
        } else {
            false
        }
    }

    /**
     * As with the splash flag, a missing value means the world tab is hidden.
     */
    private val remoteShowWorldTab: Boolean
        get() {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val worldTab = remoteConfig.getValue("SHOW_WORLD_TAB")
            return if (worldTab.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                worldTab.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
            ) {
                worldTab.asBoolean()
            } else {
                false
            }
        }

    /**
     * Any exception thrown by CmpPopupConfiguration.parse, or a missing value, yields
     * CmpPopupConfiguration.DEFAULT.
     */
    private val remoteCmpConfiguration: CmpPopupConfiguration
        get() {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            return remoteConfig.getValue("CONSENT_CONFIGURATION").let {
                if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                    it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
                ) {
                    it.runCatching { CmpPopupConfiguration.parse(asString()) }
                        .getOrDefault(CmpPopupConfiguration.DEFAULT)
                } else {
                    CmpPopupConfiguration.DEFAULT
                }
            }
        }
}
