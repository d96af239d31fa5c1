/*
 * Thin wrappers that build OkHttp request bodies, response bodies and media types through
 * OkHttpBridge, plus lazy probes recording whether an OkHttpClient and an empty request body can
 * be constructed at runtime.
 */
package de.pellatec.truth

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Any throwable, linkage errors included, makes the probe false, and the result is computed only
 * once.
 */
private val okHttpAvailable by lazy {
    try {
        OkHttpClient()
        true
    } catch (e: Throwable) {
        false
    }
}

private val requestBodyAvailable by lazy {
    try {
        emptyRequestBody()
        true
    } catch (e: Throwable) {
        false
    }
}

fun ResponseBody(response: Response): ResponseBody {
    return OkHttpBridge.getBody(response)
}

internal fun String.toMediaType(): MediaType? {
    return OkHttpBridge.parseMediaType(this)
}


fun RequestBody(data: String, mediaType: MediaType?): RequestBody {
    return OkHttpBridge.createRequestBody(mediaType, data)
}


fun emptyRequestBody(): RequestBody {
    return RequestBody("", null)
}
