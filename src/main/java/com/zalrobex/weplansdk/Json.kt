package com.zalrobex.weplansdk

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Reads and writes [T], and lists of it, as JSON through the SDK's Gson adapters. */
interface JsonConverter<T> {
    fun toJson(item: T): String
    fun fromJson(json: String): T?
    fun toJson(list: List<T>, typeToken: TypeToken<List<T>>): String
    fun fromJson(json: String, typeToken: TypeToken<List<T>>): List<T>
}

/** Hands out converters; [instance] is the one the SDK uses. */
class JsonConverterFactory private constructor() {
    /**
     * Every converter gets a fresh Gson with all the SDK's adapters, not only the one for type.
     */
    fun <T> create(type: Class<T>): JsonConverter<T> = GsonFactory.createConverter(type)

    companion object {
        val instance = JsonConverterFactory()
    }
}

internal class GsonConverter<T>(private val gson: Gson, private val type: Class<T>) : JsonConverter<T> {
    override fun toJson(item: T): String = gson.toJson(item, type)
    override fun fromJson(json: String): T? = gson.fromJson(json, type)
    override fun toJson(list: List<T>, typeToken: TypeToken<List<T>>): String = gson.toJson(list, typeToken.type)
    /**
     * The TypeToken keeps the list's element type, which a bare Class loses to erasure. Without
     * it, elements would not reach the SDK's adapters.
     */
    override fun fromJson(json: String, typeToken: TypeToken<List<T>>): List<T> = gson.fromJson(json, typeToken.type)
}
