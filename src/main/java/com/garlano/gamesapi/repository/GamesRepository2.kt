/*
 * Keeps one click counter per key in the default SharedPreferences, with each bottom-bar or
 * top-tab type mapped to its own key by its enum name.
 */
package com.garlano.gamesapi.repository

import android.content.Context
import androidx.preference.PreferenceManager
import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.model.GameTopTabType

/** Counts the navigation clicks that the in-app games reward. */
class GamesRepository2(context: Context) {
    /**
     * The application context keeps a held repository from pinning an activity.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    fun registerBottomMenuClick(type: GameBottomMenuType) = increment("games_bottom_menu_${type.name}")

    fun registerTopTabClick(type: GameTopTabType) = increment("games_top_tab_${type.name}")

    fun registerPreferencesClick() = increment("games_preferences")

    /**
     * A missing key reads as 0, so the first WORLD click stores games_bottom_menu_WORLD = 1;
     * renaming an enum constant starts a fresh count.
     */
    private fun increment(key: String) {
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply()
    }
}
