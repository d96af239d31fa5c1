package com.tordato.countryradios.screens.world

/** The rows above the world top stations that open a list of categories. */
enum class WorldPlayablesTopCategory {
    UNDEFINED,
    TOP_BY_GENRE,
    TOP_BY_COUNTRY,
}
