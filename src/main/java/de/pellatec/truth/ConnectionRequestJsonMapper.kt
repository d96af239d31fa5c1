/*
 * Turns a ConnectionRequest into a Gson JSON tree of its fields.
 */
package de.pellatec.truth

import com.google.gson.Gson
import com.google.gson.JsonObject

object ConnectionRequestJsonMapper {
    @JvmStatic
    fun toJson(request: ConnectionRequest): JsonObject = Gson().toJsonTree(request).asJsonObject
}
