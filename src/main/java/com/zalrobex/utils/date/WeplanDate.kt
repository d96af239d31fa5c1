package com.zalrobex.utils.date

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

/** An instant in epoch milliseconds, read in the device's time zone where days matter. */
data class WeplanDate(val millis: Long) {

    /**
     * This adds fixed 24-hour days, so across a daylight-saving change the wall-clock time shifts
     * by an hour.
     */
    fun plusDays(days: Int) = WeplanDate(millis + TimeUnit.DAYS.toMillis(days.toLong()))

    fun minusMillis(amount: Long) = WeplanDate(millis - amount)

    fun isBefore(other: WeplanDate) = millis < other.millis

    fun isAfter(other: WeplanDate) = millis > other.millis

    fun isBeforeOrEqual(other: WeplanDate) = millis <= other.millis

    /**
     * The day depends on the device zone, so the same millis can be a different date elsewhere.
     */
    fun toLocalDate() = Day(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate())

    fun toFormattedString(): String =
        DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))

    /** A calendar day in the device's time zone. */
    class Day(private val date: LocalDate) {
        // Start of day in the same zone that toLocalDate used.
        fun withTimeAtStartOfDay() = WeplanDate(date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())
    }
}
