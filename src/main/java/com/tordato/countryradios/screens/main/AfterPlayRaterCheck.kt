package com.tordato.countryradios.screens.main

import androidx.lifecycle.Lifecycle
import com.tordato.countryradios.common.AppRaterUtils
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupLocation

suspend fun playableStartSuccess(mainActivity: MainActivity) {
    // The rater and the popup need a resumed activity, so nothing runs when it is paused or
    // stopped.
    if (mainActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED).not()) {
        return
    }

    // Check the in app review
    val reviewInitiated = AppRaterUtils.showRater(mainActivity)

    // The near me promotion appears only when no review flow started, so two prompts never stack.
    if (!reviewInitiated) {
        // Check if it should show the near me promotion
        mainActivity.checkShowLocationPopup(NearMePopupLocation.AFTER_PLAY)
    }
}
