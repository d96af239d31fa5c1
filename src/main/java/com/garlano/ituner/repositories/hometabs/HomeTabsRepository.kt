package com.garlano.ituner.repositories.hometabs

import com.garlano.ituner.MyApplication
import com.garlano.ituner.data.CatalogApi
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.PodcastsRepository

/** The home tabs of the user's country, as the catalog API configures them: type, title and playables. */
class HomeTabsRepository {
    data class Tab(val type: String, val title: String, val items: List<HomeTabPlayableInfo>)

    private class TabJson(val type: String, val title: String, val radios: List<Long>, val podcasts: List<Long>)

    /**
     * The tabs with the country they were read for; volatile, so a pair written on one thread is
     * seen on another.
     */
    @Volatile
    private var tabs: Pair<String, List<Tab>>? = null

    /** The tabs in their order, read once per country; an unreachable server throws. */
    fun getTabs(): List<Tab> {
        val country = Preferences.getDefaultCountryCode(false)
        // A change of the default country reads the tabs anew.
        tabs?.takeIf { it.first == country }?.let { return it.second }
        val json = CatalogApi.get(MyApplication.getInstance(), "hometabs?country=$country", Array<TabJson>::class.java)
        // Podcasts are read only when some tab lists one; when they cannot be read, the tabs keep
        // their stations only.
        val podcasts = if (json.any { it.podcasts.isNotEmpty() }) PodcastsRepository.getPodcasts(country).orEmpty() else emptyList()
        // Stations come before podcasts in each tab; a podcast id not found among the country's
        // podcasts is dropped.
        return json.map { tab ->
            Tab(tab.type, tab.title, tab.radios.map { HomeTabPlayableInfo.RadioData(it) } +
                tab.podcasts.mapNotNull { id -> podcasts.find { it.id == id }?.let { HomeTabPlayableInfo.PodcastData(it) } })
        }.also { tabs = country to it }
    }

    fun getTabWithType(type: String): Tab? = getTabs().find { it.type == type }
}
