/*
 * Builds the navigation action from the by-country screen to the filter list screen, carrying a
 * genre id, a country id and a display name. Callers get a NavDirections from the companion
 * factory and pass it to the navigation controller, which reads actionId and arguments.
 */
package com.tordato.countryradios.screens.world.bycountry

import android.os.Bundle

import androidx.navigation.NavDirections

public class WorldPlayablesByCountryFragmentDirections private constructor() {
  public data class ActionWorldPlayablesByCountryFragmentToWorldPlayablesFilterListFragment(
    public val argGenreId: String?,
    public val argCountryId: String?,
    public val argName: String
  ) : NavDirections {
    public override val actionId: Int =
        com.tordato.countryradios.R.id.action_worldPlayablesByCountryFragment_to_worldPlayablesFilterListFragment

    /**
     * Builds a new Bundle on each read. Null ids are stored as null under their keys, so the
     * receiving screen must read these exact key strings.
     */
    public override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("argGenreId", this.argGenreId)
      result.putString("argCountryId", this.argCountryId)
      result.putString("argName", this.argName)
      return result
    }
  }

  public companion object {
    public fun actionWorldPlayablesByCountryFragmentToWorldPlayablesFilterListFragment(
      argGenreId: String?,
      argCountryId: String?,
      argName: String
    ): NavDirections =
        ActionWorldPlayablesByCountryFragmentToWorldPlayablesFilterListFragment(argGenreId,
        argCountryId, argName)
  }
}
