/*
 * Builds a back-press handler that sends a lone preferences screen home, otherwise navigates up
 * and finishes the activity when nothing is left to pop.
 */
package com.tordato.countryradios.screens.main

import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavController

fun backPressCallback(
    navigationController: NavController,
    activity: MainActivity
): (OnBackPressedCallback) -> Unit {
    return {
        // Check if the preferences screen is the only destination on top of the back stack
        val handled = try {
            if (navigationController.currentBackStack.value.size == 2 && navigationController.currentDestination.isPreferencesScreen()) {
                activity.navigateToHomeWithoutBackStack(navigationController)
                true
            } else {
                false
            }
        } catch (t: Throwable) {
            // Any exception falls back to ordinary up navigation.
            false
        }

        // navigateUp returns false when it cannot go up, so the activity closes.
        if (!handled && navigationController.navigateUp().not()) {
            activity.finish()
        }
    }
}
