package de.pellatec.truth

import com.google.gson.Gson
import com.google.gson.JsonObject

object EventLogJsonMapper {
    /** The event's name and its parameters, nested maps and lists as JSON objects and arrays. */
    @JvmStatic
    fun toJson(event: EventLog): JsonObject = JsonObject().apply {
        // The name is added as its own string property, next to the params tree rather than inside
        // it.
        addProperty("name", event.name)
        add("params", Gson().toJsonTree(event.params))
    }
}
