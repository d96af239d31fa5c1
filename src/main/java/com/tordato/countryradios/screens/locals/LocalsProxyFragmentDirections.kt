/*
 * Builds argument-free navigation directions for the two destinations the locals proxy can forward
 * to, each wrapping one action id.
 */
package com.tordato.countryradios.screens.locals

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

abstract class LocalsProxyFragmentDirections {
  companion object {
    public fun actionTabLocalsToTabLocalsNearMe(): NavDirections =
        ActionOnlyNavDirections(R.id.action_tab_locals_to_tab_locals_near_me)

    public fun actionTabLocalsToTabLocalsRegions(): NavDirections =
        ActionOnlyNavDirections(R.id.action_tab_locals_to_tab_locals_regions)
  }
}
