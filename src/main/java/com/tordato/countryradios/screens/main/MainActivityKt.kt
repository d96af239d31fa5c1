@file:JvmName("MainActivityKt")

package com.tordato.countryradios.screens.main

import androidx.navigation.NavDestination

/**
 * Matches any destination whose display name ends with the preferences tab id, and a null
 * destination gives false.
 */
fun NavDestination?.isPreferencesScreen() = this?.displayName?.endsWith("/tab_preferences") == true
