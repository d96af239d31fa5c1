/*
 * Converts a WebAnalysis to and from a JSON object with url, loadMillis, bytes and an optional
 * Snapshot string, and turns that string into a Bitmap on demand. Serialize and deserialize mirror
 * each other over the same four keys, so a key renamed in one must be renamed in the other.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WebAnalysis
import java.lang.reflect.Type

/** Writes a web analysis, its page snapshot as a Base64 image under "Snapshot". */
class ExtendedWebAnalysisSerializer : ItemSerializer<WebAnalysis> {

    override fun serialize(src: WebAnalysis?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? =
        src?.let {
            JsonObject().apply {
                addProperty("url", it.url)
                addProperty("loadMillis", it.loadMillis)
                addProperty("bytes", it.bytes)
                // The snapshot text is written unchanged, not re-encoded, and is left out when
                // null.
                it.snapshot?.let { snapshot -> addProperty("Snapshot", snapshot) }
            }
        }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WebAnalysis? =
        (json as? JsonObject)?.let {
            // Missing keys fall back rather than fail: no url gives "", no loadMillis or bytes
            // gives 0, and no Snapshot gives null. A non-object element yields null.
            WebAnalysis(it["url"]?.asString ?: "", it["loadMillis"]?.asLong ?: 0, it["bytes"]?.asLong ?: 0, it["Snapshot"]?.asString)
        }

    class SnapshotDecoder {
        /** The snapshot image from its Base64 text, or null when it does not decode. */
        fun decode(snapshot: String): Bitmap? = runCatching {
            Base64.decode(snapshot, Base64.DEFAULT).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        }.getOrNull()
    }
}
