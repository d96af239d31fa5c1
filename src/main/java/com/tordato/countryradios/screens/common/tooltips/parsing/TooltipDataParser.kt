package com.tordato.countryradios.screens.common.tooltips.parsing

import org.json.JSONArray

/** A tooltip to show in the given session, pointing at a bottom-bar tab. */
data class TooltipData(val showOnSessionNumber: Int, val tab: String, val message: String)

/** Reads the `TOOLTIPS` JSON: an array of tooltips. */
object TooltipDataParser {
    val EMPTY: List<TooltipData> = emptyList()

    /** Throws on malformed JSON or a missing key. */
    fun parseRoot(json: String): List<TooltipData> = JSONArray(json).let { array ->
        (0 until array.length()).map { i ->
            array.getJSONObject(i).let { TooltipData(it.getInt("showOnSessionNumber"), it.getString("tab"), it.getString("message")) }
        }
    }
}
