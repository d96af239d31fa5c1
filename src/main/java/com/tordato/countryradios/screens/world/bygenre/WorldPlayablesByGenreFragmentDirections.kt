/*
 * Builds the navigation action from the by-genre screen to the filter list screen, carrying a
 * genre id, a country id and a display name. The companion factory returns it as NavDirections,
 * and the navigation controller reads actionId and arguments from it.
 */
package com.tordato.countryradios.screens.world.bygenre

import android.os.Bundle

import androidx.navigation.NavDirections

public class WorldPlayablesByGenreFragmentDirections private constructor() {
  public data class ActionWorldPlayablesByGenreFragmentToWorldPlayablesFilterListFragment(
    public val argGenreId: String?,
    public val argCountryId: String?,
    public val argName: String
  ) : NavDirections {
    public override val actionId: Int =
        com.tordato.countryradios.R.id.action_worldPlayablesByGenreFragment_to_worldPlayablesFilterListFragment

    /**
     * Builds a new Bundle on each read. Null ids are stored as null, and the receiving screen must
     * use these same key strings.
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
    public fun actionWorldPlayablesByGenreFragmentToWorldPlayablesFilterListFragment(
      argGenreId: String?,
      argCountryId: String?,
      argName: String
    ): NavDirections =
        ActionWorldPlayablesByGenreFragmentToWorldPlayablesFilterListFragment(argGenreId,
        argCountryId, argName)
  }
}
