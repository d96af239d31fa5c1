package com.tordato.countryradios.screens.main

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder

// Pop up to the start destination of the graph
fun navigateToHomeOptions(
    navController: NavController,
): NavOptionsBuilder.() -> Unit {
    // Builds the options used to return home: pop everything above the start destination.
    return {
        popUpTo(
            navController.graph.findStartDestination().id
        ) {
            configureHomePopUp()
        }
    }
}
