package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import androidx.preference.PreferenceManager
import cmp.ConsentPlatform
import com.garlano.coreprovider.consent.iab.IABTCFUtils
import com.garlano.coreprovider.consent.model.CmpConsentResult

/**
 * The ads consent over the consent platform (CMP): the platform tells whether the user is inside
 * the consent region and stores the answer to its form as the IAB TCF preferences, which are read
 * back here. Outside the region the user is asked with [showNotGdprConsentScreen].
 */
class CmpAdsConsent(application: Application) : AdsConsent(application) {

    /**
     * IABTCF_gdprApplies is absent until the platform writes it, so the location stays unknown
     * until then.
     */
    override fun isUserLocationKnown(): Boolean = IABTCFUtils.gdprApplies(application) != null

    override fun isUserInsideConsentRegion(): Boolean = IABTCFUtils.gdprApplies(application) == true

    /**
     * An unknown location counts as not yet answered.
     */
    override fun hasUserRepliedToConsentOrNotRequired(): Boolean =
        isUserLocationKnown() && !needsUserConsent()

    /** Inside the region, until the form has been answered. */
    override fun needsUserConsent(): Boolean = isUserInsideConsentRegion() && getCmpConsentString().isEmpty()

    override fun preloadConsentInfo(activity: Activity) {
        notifyPreloadStarted()
        // Listeners hear the end of the preload only from the platform's callback, and success is
        // always reported as true.
        ConsentPlatform.requestConsentInfo(activity) { notifyPreloadFinished(true, needsUserConsent()) }
    }

    /** Inside the region the form shows each time it is asked for; outside, only when forced. */
    override fun loadAndShowConsentPopup(activity: Activity, forcePopupAlways: Boolean) {
        // The region is checked first. A user outside it, or whose location is still unknown, sees
        // the screen only when forced; otherwise listeners hear false.
        when {
            isUserInsideConsentRegion() -> ConsentPlatform.showConsentForm(activity, ::notifyObtainedConsent)
            forcePopupAlways -> showNotGdprConsentScreen(activity)
            else -> return notifyConsentPopupDisplayed(false)
        }
        // This is reported once the form or screen is started, not once it is answered.
        notifyConsentPopupDisplayed(true)
    }

    /** Records when the form was answered and tells the consent listeners. */
    override fun notifyObtainedConsent(consented: Boolean) {
        // apply() writes to disk later, but the in-memory value is visible to readers at once.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putLong(KEY_CMP_LAST_ANSWER_TIMESTAMP, System.currentTimeMillis()).apply()
        // The TC string read here is the one the form has just stored.
        val result = CmpConsentResult(getCmpConsentString())
        getConsentListeners().forEach { it.onCmpConsentChanged(consented, result) }
    }
}
