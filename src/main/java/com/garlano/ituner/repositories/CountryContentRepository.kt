/*
 * Answers station, region, genre, country and podcast queries relative to the user's current
 * country. The current country is looked up on every call from the stored default country code.
 * Each query runs against the application's shared database session, and location comes from the
 * injected GetLastLocationAny. When the code has no Country row, the methods react differently:
 * some return empty results, some fall back to global data, and others throw.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.model.CountryWithStationsCount
import com.garlano.ituner.repositories.model.GenreWithStationsCount
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.RadioList

class CountryContentRepository(private val getLocation: GetLastLocationAny) {

    fun getTopStations(count: Int): List<Radio> {
        val daoSession = MyApplication.getInstance().daoSession
        val currentCountryCode = getCurrentCountryCode()
        val countryRes = Country.getByCountryCode(daoSession, currentCountryCode)
        // A negative count means "no limit", capped at 1000; for example, -1 gives 1000 and 20
        // stays 20. A count of 0 is passed through as 0.
        val maxStations = if (count < 0) 1000 else count
        // An unknown country falls back to the global top list. Countries with useStates rank by
        // the nearest state to the last location, which may be null and is passed on unchanged.
        return if (countryRes == null) {
            Radio.getTop(daoSession, maxStations)!!
        } else {
            if (countryRes.useStates) {
                val lastLoc = getLocation()
                Radio.getTopForNearestState(daoSession, countryRes.id, lastLoc, maxStations)!!
            } else {
                Radio.getTopForCountry(daoSession, countryRes.id, maxStations)!!
            }
        }
    }

    fun getNearMeStations(count: Int): List<Radio> {
        // Without any known location the result is empty, not a fallback list.
        val loc = getLocation() ?: return emptyList()
        val maxSize = if (count < 0) 1000 else count
        val daoSession = MyApplication.getInstance().daoSession
        return Radio.getClosest(daoSession, loc, maxSize) ?: emptyList()
    }

    fun hasStationsByRegions(): Boolean {
        val daoSession = MyApplication.getInstance().daoSession
        // Returns false when the current code has no Country row.
        val countryRes = Country.getByCountryCode(daoSession, getCurrentCountryCode()) ?: return false
        return RadioList.hasStates(daoSession, countryRes.id)
    }

    fun getStationRegions(): List<RegionData> {
        val daoSession = MyApplication.getInstance().daoSession
        val countryRes = Country.getByCountryCode(daoSession, getCurrentCountryCode()) ?: return emptyList()
        // Builds one RegionData per radio list of the country, running one count query per list to
        // get its station total.
        val radioLists = RadioList.getAllWithRadios(daoSession, countryRes.id)
        return radioLists.map { radioList ->
            RegionData(
                id = radioList.id,
                name = radioList.name,
                stationsCount = Radio.countForRadioList(daoSession, radioList.id)
            )
        }
    }

    fun getStationsFromRegion(radioListId: Long, count: Int): List<Radio> {
        // A negative count passes -1 to the query; any other count is the most it returns.
        val maxSize = if (count < 0) -1 else count
        return Radio.getAllForRadioList(MyApplication.getInstance().daoSession, radioListId, maxSize)
    }

    fun getStationsWithIdsSorted(ids: List<Long>): List<Radio> {
        val daoSession = MyApplication.getInstance().daoSession
        return Radio.getAllForIdsSorted(daoSession, ids)
    }

    fun getStationsWithIds(ids: List<Long>): HashMap<Long, Radio> {
        val daoSession = MyApplication.getInstance().daoSession
        return Radio.getAllForIds(daoSession, ids)
    }

    fun getWorldOnlyStations(): List<Radio> {
        val daoSession = MyApplication.getInstance().daoSession

        val currentCountryCode = getCurrentCountryCode()
        val countryRes = Country.getByCountryCode(daoSession, currentCountryCode)
            ?: return emptyList()

        val countryId = countryRes.id
        // The list is always capped at 1000 stations.
        return Radio.getTopNonLocalRadios(daoSession, countryId, 1000)
    }

    fun searchLocalStation(query: String): Radio? {
        val daoSession = MyApplication.getInstance().daoSession
        // Until the catalog holds the default country, nothing is found.
        val country = Country.getByCountryCode(daoSession, getCurrentCountryCode()) ?: return null
        return Radio.searchRadio(daoSession, query, country)
    }

    fun getPodcasts(): List<Podcast> {
        val daoSession = MyApplication.getInstance().daoSession
        // Unlike the other lookups, a missing country fails here with a NullPointerException from
        // !!.
        val countryRes = Country.getByCountryCode(daoSession, getCurrentCountryCode())!!
        return PodcastsRepository.getPodcasts(countryRes.code) ?: emptyList()
    }

    fun getPodcastEpisodes(podcastId: Long): List<PodcastEpisode> {
        return PodcastsRepository.getEpisodesForPodcast(podcastId, true) ?: emptyList()
    }

    fun getActiveGenres(): List<GenreWithStationsCount> {
        val daoSession = MyApplication.getInstance().daoSession
        val currentCountryCode = getCurrentCountryCode()
        // A missing country throws rather than returning an empty list.
        val countryRes = Country.getByCountryCode(daoSession, currentCountryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")
        // Both the genre list and each per-genre count exclude the current country. A null genre
        // result becomes an empty list.
        val genres = Genre.getAllWithRadiosOutsideCountry(daoSession, countryRes.id)
        return genres?.map {
            GenreWithStationsCount(
                id = it.id,
                name = it.name,
                stationsCount = Radio.countForGenreOutsideCountry(daoSession, countryRes.id, it.id)
            )
        } ?: emptyList()
    }

    fun getWorldCountriesWithStations(): List<CountryWithStationsCount> {
        val daoSession = MyApplication.getInstance().daoSession
        val currentCountryCode = getCurrentCountryCode()
        val countryRes = Country.getByCountryCode(daoSession, currentCountryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")
        // The current country is excluded, and each remaining country costs one extra count query
        // in the loop below.
        val countries = Country.getAllWithStationsExceptId(daoSession, countryRes.id).orEmpty()

        var result = mutableListOf<CountryWithStationsCount>()
        for (country in countries) {
            val stationsCount = Radio.countForCountry(daoSession, country.id)
            val countryWithCount = CountryWithStationsCount(
                id = country.id,
                name = country.name,
                stationsCount = stationsCount
            )
            result.add(countryWithCount)
        }

        return result
    }

    fun getWorldStationsWithFilters(countryId: Long?, genreId: Long?): List<Radio> {
        val daoSession = MyApplication.getInstance().daoSession
        val currentCountryCode = getCurrentCountryCode()
        val countryRes = Country.getByCountryCode(daoSession, currentCountryCode)
            ?: throw RuntimeException("Null country when getting list of genres!")
        // A null countryId or genreId is passed through as is; a null result becomes an empty
        // list.
        return Radio.getAllWithFilters(daoSession, countryRes.id, countryId, genreId).orEmpty()
    }


    /**
     * Passing refresh=false returns the stored code, computing and saving it only on first use.
     */
    private fun getCurrentCountryCode(): String {
        return Preferences.getDefaultCountryCode(false)
    }
}
