package com.tordato.countryradios.usecases

import android.app.Application
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.iab.IABTCFUtils
import com.garlano.coreprovider.preferences.LegacyAdPreferencesUseCase
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningRemote
import com.tordato.opensignal.OpenSignalWrapper

object OpenSignalUseCases {
	fun onCreateApplication(application: Application) =
		OpenSignalWrapper.onCreateApplication(application)

	/**
	 * Does nothing until the user's region is known, since the two branches follow different
	 * consent sources.
	 */
	fun enableCollectionForOldUsers(application: Application, adsConsent: AdsConsent) {
		if (!adsConsent.isUserLocationKnown()) {
			return
		}

		if (!adsConsent.isUserInsideConsentRegion()) {
			// Outside of GDPR regions, we can simply follow the old popup's consent
			if (!DataCollectionWarningRemote.wasDialogDisplayed(application)) return

			// A null state means collection was never recorded, so nothing is changed.
			if (OpenSignalWrapper.isCollectingData(application) == null) {
				// No accurate data about whether we collect or not
				return
			}

			// Only ever turns collection on here; a legacy refusal leaves the current state
			// untouched.
			if (LegacyAdPreferencesUseCase(application).legacyHasConsentedPersonalizedAds()) {
				OpenSignalWrapper.onUserConsentChanged(application, true)
			}
		} else {
			// Inside GDPR regions, only act if collection was disabled previously
			val wasCollecting = OpenSignalWrapper.isCollectingData(application) ?: return

			if (!wasCollecting) {
				// Ensure we accept data collection if the GDPR consent was accepted
				OpenSignalWrapper.onUserConsentChanged(
					application,
					checkGdprConsentAccepted(application)
				)
			}
		}
	}

	// Applies the current IAB consent for the vendor/purposes
	fun onGdprConsentChanged(application: Application) {
		val consent = checkGdprConsentAccepted(application)
		OpenSignalWrapper.onUserConsentChanged(application, consent)
	}

	// Call when the non-GDPR popup is accepted/rejected
	fun onNonGdprConsentChanged(application: Application, consent: Boolean) =
		OpenSignalWrapper.onUserConsentChanged(application, consent)

	// Call when users accept the old "privacy" popup
	fun onPrivacyPopupAccepted(application: Application) {
		val consent =
			LegacyAdPreferencesUseCase(application).legacyHasConsentedPersonalizedAds()
		OpenSignalWrapper.onUserConsentChanged(application, consent)
	}

	/** Below are utils used to make checks at several points in the flow **/
	fun checkGdprConsentAccepted(application: Application): Boolean {
		// Both the vendor consent and every purpose in GDPR_PURPOSES are required; either one
		// missing yields false.
		val acceptedVendor =
			IABTCFUtils.hasConsentedToTcfVendor(application, 1263)
		val acceptedPurposes = IABTCFUtils.getTcfPurposeConsents(application)
			.containsAll(OpenSignalWrapper.GDPR_PURPOSES)
		return acceptedVendor && acceptedPurposes
	}
}
