/*
 * Turns the base-hour setting into an update interval and stores batches of location fixes through
 * DBHelper. Each stored fix is tagged with the app's lifecycle state, the battery percent and one
 * system timestamp shared by the whole batch.
 */
package io.cyvonex.geolocation.helper.location

import android.content.Context
import android.location.Location
import android.os.BatteryManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import io.cyvonex.geolocation.data.model.LocationModel
import io.cyvonex.geolocation.helper.GlobalHelper
import io.cyvonex.geolocation.helper.LogHelper
import io.cyvonex.geolocation.helper.consent.ConsentHelper
import io.cyvonex.geolocation.helper.data.DBHelper
import io.cyvonex.geolocation.helper.data.PreferenceDefaultHelper
import io.cyvonex.geolocation.helper.data.PreferenceSharedHelper

object LocationHelper {
    /**
     * For example, interval 2 with intervalHours 3 gives 2 * 3 * 3_600_000 = 21_600_000 ms.
     */
    private const val HOUR_MILLIS = 3_600_000L

    /** The update interval: [interval] times the configured base interval in hours. */
    fun getInterval(interval: Int, config: PreferenceSharedHelper): Long = interval * config.intervalHours * HOUR_MILLIS

    /**
     * Stores the locations, one per fix time, with the app state and battery level of the moment;
     * where GDPR applies, only with the user's TCF consent.
     */
    fun cleanLocationsAndPutInDatabase(locations: List<Location>, context: Context) {
        // When GDPR applies and the TCF consent check fails, the whole batch is dropped and
        // nothing is written.
        if (PreferenceDefaultHelper.isSubjectToGdpr(context) && !ConsentHelper.checkConsentIAB(context)) {
            LogHelper.d("Location - Consent", "No TCF consent, dropping ${locations.size} locations")
            return
        }
        val config = PreferenceSharedHelper.getInstance(context)
        // STARTED or later means an activity of the app is at least visible, so the batch is
        // tagged foreground.
        val type = if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) "foreground" else "background"
        // Read once per batch, so every fix in it carries the same battery percent.
        val battery = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // One timestamp for the whole batch, made by the same formatter whose first ten characters
        // PreferenceSharedHelper uses as its day key.
        val systs = GlobalHelper.formatDate(GlobalHelper.getCurrentTimeMillis())
        // Fixes with the same time keep only the first; for example, fixes at times 10, 10 and 20
        // store two rows. A null provider is stored as an empty string.
        locations.distinctBy { it.time }.forEach {
            val model = LocationModel(it.latitude, it.longitude, it.provider ?: "", it.speed, it.accuracy, it.time, systs, type, battery)
            DBHelper.addLocation(model, context, config)
        }
    }
}
