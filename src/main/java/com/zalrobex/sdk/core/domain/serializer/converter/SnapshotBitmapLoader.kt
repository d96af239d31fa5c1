/*
 * Decodes a bitmap from the "Snapshot" string when invoked; if the key is missing, it returns
 * null.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import android.graphics.Bitmap
import com.google.gson.JsonObject

private class SnapshotBitmapLoader(
    private val json: JsonObject,
    val decoder: ExtendedWebAnalysisSerializer.SnapshotDecoder
) : () -> Bitmap? {
    override fun invoke() = json.get("Snapshot")?.asString?.let { decoder.decode(it) }
}
