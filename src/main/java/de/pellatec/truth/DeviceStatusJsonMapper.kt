/*
 * Turns a DeviceStatus into a Gson JSON tree of its fields.
 */
package de.pellatec.truth

import com.google.gson.Gson
import com.google.gson.JsonObject

object DeviceStatusJsonMapper {
    @JvmStatic
    fun toJson(status: DeviceStatus): JsonObject = Gson().toJsonTree(status).asJsonObject
}
