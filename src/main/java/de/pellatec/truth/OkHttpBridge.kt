/*
 * Wraps three OkHttp 4 extension calls, giving callers a response body, a parsed media type or a
 * string request body.
 */
package de.pellatec.truth

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

/** The OkHttp calls of [RequestBody], [ResponseBody] and [toMediaType], in OkHttp 4's form. */
internal object OkHttpBridge {
    /**
     * Throws IllegalStateException instead of returning null when the response carries no body.
     */
    fun getBody(response: Response): ResponseBody =
        response.body ?: throw IllegalStateException("response has no body")

    /**
     * Returns null when the string is not a valid media type.
     */
    fun parseMediaType(value: String): MediaType? = value.toMediaTypeOrNull()

    fun createRequestBody(mediaType: MediaType?, content: String): RequestBody = content.toRequestBody(mediaType)
}
