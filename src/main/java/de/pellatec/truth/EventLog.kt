package de.pellatec.truth

/** A logged event with its parameters, which may nest maps and lists. */
data class EventLog(val name: String, val params: Map<String, Any?>) : JsonConvertible
