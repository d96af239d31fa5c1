package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

// The SDK's own analytics events.

/** The type tag of an event parameter. */
enum class ParamType(private val value: String) {
    StringValue("string"), LongValue("long"), Unknown("unknown");

    fun value(): String = value

    companion object {
        /**
         * This matches the lowercase wire value, not the enum name. An unmatched value gives null,
         * not Unknown.
         */
        fun fromName(name: String): ParamType? = values().firstOrNull { it.value == name }
    }
}

/** A typed event parameter. */
interface EventParam<out T> {
    fun type(): ParamType
    fun key(): String
    fun value(): T

    class StringParam(private val key: String, private val value: String) : EventParam<String> {
        override fun type() = ParamType.StringValue
        override fun key() = key
        override fun value() = value
    }

    class LongParam(private val key: String, private val value: Long) : EventParam<Long> {
        override fun type() = ParamType.LongValue
        override fun key() = key
        override fun value() = value
    }
}

interface AnalyticsEvent {
    val name: String
    val date: WeplanDate
    /**
     * EventParam is covariant (out T), so StringParam and LongParam both fit in
     * List<EventParam<Any>>.
     */
    fun params(): List<EventParam<Any>>
}

/** The events of one analytics request, with the user they belong to. */
interface AnalyticsBatch {
    fun appInstanceId(): String
    fun userId(): String?
    fun userProperties(): List<UserProperty>
    fun events(): List<AnalyticsEvent>
    fun nonPersonalizedAds(): Boolean

    data class UserProperty(val name: String, val value: String?)
}
