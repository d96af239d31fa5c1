package com.garlano.mytuner.dataprovider.api.apple

import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** The song search (iTunes Search API form) at the base URL of the `apple_songs_api_url` setting. */
object AppleSongsAPI {
    /**
     * One client for every search; the 10-second connect and read limits make a slow search fail
     * with an IOException.
     */
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()

    private class Answer(val results: List<Song>?)

    private class Song(val trackId: Long?, val artistName: String?, val trackName: String?, val artworkUrl100: String?, val previewUrl: String?)

    /**
     * The best match for a stream's ICY title ("Artist - Song"); null when nothing matches, or when
     * the title only names the station. An unreachable search or an error status throws.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getSongInfo(icyTitle: String, radioName: String?): AppleSongMetadata? {
        // A title equal to the station name, case ignored, names no song and is not searched.
        if (icyTitle.equals(radioName, ignoreCase = true)) return null
        // toHttpUrl throws an IllegalArgumentException unless the setting is an absolute http or
        // https URL.
        val url = MyApplication.getInstance().getString(R.string.apple_songs_api_url).toHttpUrl().newBuilder()
            .addPathSegment("search")
            .addQueryParameter("term", icyTitle)
            .addQueryParameter("entity", "song")
            .addQueryParameter("limit", "1")
            .build()
        // use closes the response on every path, the early returns included.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("$url answered ${response.code}")
            // Only the first result counts; no results, or no list at all, give null.
            val song = Gson().fromJson(response.body!!.charStream(), Answer::class.java).results?.firstOrNull() ?: return null
            return AppleSongMetadata(song.artistName, song.trackName, song.artworkUrl100, song.trackId, song.previewUrl)
        }
    }
}
