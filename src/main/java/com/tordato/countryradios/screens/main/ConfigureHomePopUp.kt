/*
 * Makes popUpTo keep its target destination and save popped screens' state.
 */
package com.tordato.countryradios.screens.main

import androidx.navigation.PopUpToBuilder

internal fun PopUpToBuilder.configureHomePopUp() {
    inclusive = false
    saveState = true
}
