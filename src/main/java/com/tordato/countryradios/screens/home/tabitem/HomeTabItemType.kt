package com.tordato.countryradios.screens.home.tabitem

/**
 * The home tab types that have their own list, by the key the server gives a tab; any other key is
 * a list of configured stations and podcasts. Favorites and recents are the user's own entities.
 */
enum class HomeTabItemType(val type: String, val isUserEntity: Boolean = false) {
    Favorites("FAVORITES", true),
    Recents("RECENTS", true),
    NearMe("NEAR_ME"),
    RegionalTop("REGIONAL_APP_COUNTRY_TOP"),
    CountryTop("COUNTRY_TOP"),
    Popular("POPULAR");

    companion object {
        /**
         * Null and unknown keys give false; only Favorites and Recents give true.
         */
        fun isUserEntity(type: String?) = entries.any { it.isUserEntity && it.type == type }
    }
}
