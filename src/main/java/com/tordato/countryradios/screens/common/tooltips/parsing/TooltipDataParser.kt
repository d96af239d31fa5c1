package com.tordato.countryradios.screens.common.tooltips.parsing

import org.json.JSONArray
import org.json.JSONObject

/** A tooltip to show in the given session, pointing at a home tab, a bottom-bar tab or the settings. */
sealed class TooltipData {
    /**
     * Compared with the tracker's session count to pick the session's tooltip.
     */
    abstract val showOnSessionNumber: Int
    abstract val message: String

    /** A home tab, named by its key, its title or its position, in that order. */
    data class HighlightHomeTab(
        override val showOnSessionNumber: Int,
        override val message: String,
        val tabKey: String?,
        val tabName: String?,
        val tabPosition: Int?,
    ) : TooltipData()

    data class HighlightPodcasts(override val showOnSessionNumber: Int, override val message: String) : TooltipData()

    data class HighlightFavorites(override val showOnSessionNumber: Int, override val message: String) : TooltipData()

    data class HighlightPreferences(override val showOnSessionNumber: Int, override val message: String) : TooltipData()
}

/** Reads the `TOOLTIPS` JSON: an array of tooltips, each with its `tab` (home, podcasts, favorites or preferences). */
object TooltipDataParser {
    /**
     * The list to fall back on when there are no tooltips or parsing fails.
     */
    val EMPTY: List<TooltipData> = emptyList()

    /** Throws on malformed JSON, a missing key or an unknown tab. */
    fun parseRoot(json: String): List<TooltipData> = JSONArray(json).let { array ->
        (0 until array.length()).map { i -> parse(array.getJSONObject(i)) }
    }

    /**
     * One bad entry throws, so the whole array yields no tooltips.
     */
    private fun parse(it: JSONObject): TooltipData {
        val session = it.getInt("showOnSessionNumber")
        val message = it.getString("message")
        // optString gives "" for a missing key, turned into null, so an empty tabKey or tabName
        // counts as absent; a tabPosition that is present must be an integer.
        return when (val tab = it.getString("tab")) {
            "home" -> TooltipData.HighlightHomeTab(session, message, it.optString("tabKey").ifEmpty { null },
                it.optString("tabName").ifEmpty { null }, if (it.has("tabPosition")) it.getInt("tabPosition") else null)
            "podcasts" -> TooltipData.HighlightPodcasts(session, message)
            "favorites" -> TooltipData.HighlightFavorites(session, message)
            "preferences" -> TooltipData.HighlightPreferences(session, message)
            else -> throw IllegalArgumentException("unknown tooltip tab $tab")
        }
    }
}
