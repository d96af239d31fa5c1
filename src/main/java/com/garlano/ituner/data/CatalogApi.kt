/*
 * Performs blocking GET requests to the catalog server and maps the JSON answers onto the nested
 * classes. get joins the configured base URL with a path, runs the call on the calling thread, and
 * decodes the body with Gson. Gson maps keys such as flag_url onto fields such as flagUrl.
 * CatalogUpdate is the shape APISyncService reads for a sync.
 */
package com.garlano.ituner.data

import android.content.Context
import com.garlano.itunerlib.R
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The catalog API, at the base URL of the `catalog_api_url` setting. Its JSON names fields as the
 * catalog tables do (snake_case).
 */
internal object CatalogApi {
    /**
     * One shared client for every call: 10 s to connect, and 30 s allowed for each read of the
     * answer.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    /** The answer to GET [path], read as [type]; an unreachable server or an error status throws. */
    @Throws(IOException::class)
    fun <T> get(context: Context, path: String, type: Class<T>): T {
        // Trailing slashes are trimmed from the base, so a base ending "api/" plus
        // "catalog?since=5" gives ".../api/catalog?since=5" with one slash between them.
        val url = context.getString(R.string.catalog_api_url).trimEnd('/') + "/" + path
        // use closes the response on every path, including the throw for a non-success status. The
        // body is decoded inside the block, while its stream is still open.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("$url answered ${response.code}")
            return gson.fromJson(response.body!!.charStream(), type)
        }
    }

    class CatalogUpdate(
        val timestamp: Long,
        val countries: List<CountryJson>,
        val regions: List<RegionJson>,
        val cities: List<CityJson>,
        val genres: List<GenreJson>,
        val stations: List<StationJson>
    )

    class CountryJson(val id: Long, val code: String, val name: String, val flagUrl: String?, val showInList: Boolean, val useStates: Boolean)

    class RegionJson(val id: Long, val country: Long, val name: String)

    class CityJson(val id: Long, val country: Long, val region: Long?, val name: String, val latitude: Double, val longitude: Double)

    class GenreJson(val id: Long, val name: String)

    class StationJson(
        val id: Long,
        val country: Long,
        val region: Long?,
        val name: String,
        val streamUrl: String,
        val imageUrl: String?,
        val latitude: Double?,
        val longitude: Double?,
        val rank: Int,
        val hidden: Boolean,
        val genres: List<Long>
    )

    class PodcastJson(val id: Long, val name: String, val description: String?, val artist: String?, val artworkUrl: String?)

    class EpisodeJson(
        val id: Long,
        val podcast: Long,
        val title: String,
        val podcastName: String,
        val imageUrl: String?,
        val audioUrl: String,
        val published: Long,
        val duration: Long
    )
}
