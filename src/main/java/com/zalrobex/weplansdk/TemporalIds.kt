package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate
import java.security.SecureRandom

// Temporal ids: rotating ids per RLP, each valid for a window of days from its start.

interface Describable

interface StatusFlags

interface Trackable

/** An id for [rlpId], valid from [startDate]; [id] is a ULID. */
open class TemporalId(
    val rlpId: String,
    val id: String,
    val startDate: WeplanDate,
    val creationDate: WeplanDate
) {
    companion object {
        /**
         * One shared SecureRandom supplies the 80 random bits of every id.
         */
        private val random = SecureRandom()
        private const val CROCKFORD = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

        /**
         * The id counts as valid from lastSeen, not from the moment of creation; creationDate
         * records that moment.
         */
        fun create(rlpId: String, lastSeen: WeplanDate): TemporalId {
            val now = System.currentTimeMillis()
            return TemporalId(rlpId, ulid(now), lastSeen, WeplanDate(now))
        }

        /** 48 bits of time then 80 random bits, in 26 Crockford base-32 characters. */
        private fun ulid(millis: Long): String {
            val bytes = ByteArray(16)
            // Big-endian: byte 0 takes bits 47 to 40 of the millis and byte 5 takes bits 7 to 0.
            // Any higher bits are dropped.
            for (i in 0 until 6) bytes[i] = (millis ushr (40 - 8 * i)).toByte()
            ByteArray(10).also(random::nextBytes).copyInto(bytes, 6)
            val bits = java.math.BigInteger(1, bytes)
            // The 128 bits are read as 26 groups of 5 from the top. The first shift is 125, which
            // leaves 3 bits, so the first character is always '0' to '7'. The last shift is 0,
            // which keeps the low 5 bits.
            return (0 until 26).map { CROCKFORD[bits.shiftRight(125 - 5 * it).toInt() and 31] }.joinToString("")
        }
    }
}

/** Where temporal ids are kept. */
interface TemporalIdDataSource<T : TemporalId> {
    fun save(temporalId: TemporalId)
    fun getAllByRlp(rlpId: String): List<T>
    fun getAll(): List<T>
    fun deleteData(list: List<T>)
}

interface TemporalIdRepository {
    fun getOrCreateTemporalId(rlpId: String, date: WeplanDate): TemporalId
    fun hasOldTemporalIds(): Boolean
    fun clear()
}

/** The KPI categories whose data temporal ids must outlive. */
enum class KpiCategory {
    Cell, Location, SpeedTest, Video, Web;

    fun getKpiType(): String = name
}

/** A KPI's stored data. */
interface KpiSource<A, B> {
    fun getFirstDate(): WeplanDate?
}

interface KpiRepositoryProvider {
    fun getRepository(kpiType: String): KpiSource<*, *>
}

interface RemoteConfigRepository {
    fun getRemoteConfig(): RemoteConfig
}

interface RemoteConfig {
    fun getTemporalIdSettings(): TemporalIdSettings
}

interface TemporalIdSettings {
    fun getValidityDays(): Int
}
