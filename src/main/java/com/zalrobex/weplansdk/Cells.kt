package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

// The cell model: identities and signals per radio technology, and their neighbour projections.

/** A serving-cell record. */
interface CellData {
    val identity: CellIdentity
    val signal: CellSignal?
    val cellId: Long
    val date: WeplanDate
}

/** Identity of a cell of any radio technology. */
interface CellIdentity {
    fun getCid(): Long

    /** The identity of a cell of unknown technology. */
    object Unknown : CellIdentity {
        /**
         * Long.MAX_VALUE marks the cid as unavailable, since the technology is not known.
         */
        override fun getCid(): Long = Long.MAX_VALUE
    }
}

/** A signal reading of any radio technology. */
interface CellSignal

enum class CellType { NR, WCDMA, LTE, GSM, CDMA, UNKNOWN }

/** The connection state of a cell (CellInfo's connection status code) and when it was seen. */
data class ConnectionStatus(val code: Int, val date: WeplanDate) {
    companion object {
        /**
         * Int.MAX_VALUE marks an unknown status code, dated at epoch zero.
         */
        val Unknown = ConnectionStatus(Int.MAX_VALUE, WeplanDate(0))
    }
}

/** Where a cell identity was read from. */
enum class CellIdentitySource(val value: Int) {
    Unknown(0), CellInfo(1), CellLocation(2);

    companion object {
        /**
         * Returns null for a code outside 0..2, and callers pick their own fallback.
         */
        fun get(value: Int): CellIdentitySource? = values().firstOrNull { it.value == value }
    }
}

/** Where a signal-strength reading was taken from. */
enum class CellSignalStrengthSource(val value: Int) {
    Unknown(0), CellInfo(1), SignalStrength(2);

    companion object {
        /**
         * Returns null for a code outside 0..2, like CellIdentitySource.get.
         */
        fun get(value: Int): CellSignalStrengthSource? = values().firstOrNull { it.value == value }
    }
}

data class NrCellIdentity(val pci: Int, val nrarfcn: Int, val nci: Long) : CellIdentity {
    /**
     * An NR cell id is 36 bits, so it needs a Long. The other technologies widen their Int ids.
     */
    override fun getCid(): Long = nci
}

data class NrCellSignal(val ssRsrp: Int, val ssRsrq: Int, val ssSinr: Int) : CellSignal

data class LteCellIdentity(val earfcn: Int, val pci: Int, val ci: Int) : CellIdentity {
    override fun getCid(): Long = ci.toLong()
}

data class LteCellSignal(val rsrp: Int, val rsrq: Int, val rssnr: Int) : CellSignal

data class WcdmaCellIdentity(val psc: Int, val uarfcn: Int, val cid: Int) : CellIdentity {
    override fun getCid(): Long = cid.toLong()
}

data class WcdmaCellSignal(val rscp: Int) : CellSignal

/** A GSM identity; Int.MAX_VALUE marks a value that is not available. */
interface GsmCellIdentity : CellIdentity {
    val source: CellIdentitySource
    val mcc: Int
    val mnc: Int
    /**
     * getCid widens this to Long, so an unavailable cid stays Int.MAX_VALUE, not the
     * Long.MAX_VALUE that Unknown uses.
     */
    val cid: Int
    val lac: Int
    val arfcn: Int
    val bsic: Int
    val operatorNameShort: String?
    val operatorNameLong: String?

    override fun getCid(): Long = cid.toLong()
}

data class GsmCellSignal(val dbm: Int) : CellSignal

data class CdmaCellIdentity(val basestationId: Int) : CellIdentity {
    override fun getCid(): Long = basestationId.toLong()
}

data class CdmaCellSignal(val dbm: Int) : CellSignal

/** Signal-strength fields shared by every technology; Int.MAX_VALUE marks a missing value. */
interface CellSignalStrength {
    val source: CellSignalStrengthSource
    fun getRssi(): Int
    fun getDbm(): Int
}

interface GsmCellSignalStrength : CellSignalStrength {
    fun getSignalStrength(): Int
    fun getBitErrorRate(): Int
    fun getTimingAdvance(): Int
}

/**
 * Neighbour identities keep the serving-cell fields without the cell id. NR drops nci, LTE ci and
 * WCDMA cid, while GSM keeps cid and lac.
 */
interface NrNeighbourIdentity {
    val pci: Int
    val nrarfcn: Int
}

interface NrNeighbourSignal {
    val ssRsrp: Int
    val ssRsrq: Int
    val ssSinr: Int
}

interface LteNeighbourIdentity {
    val earfcn: Int
    val pci: Int
}

interface LteNeighbourSignal {
    val rsrp: Int
    val rsrq: Int
    val rssnr: Int
}

interface WcdmaNeighbourIdentity {
    val psc: Int
    val uarfcn: Int
}

interface WcdmaNeighbourSignal {
    val rscp: Int
}

interface GsmNeighbourIdentity {
    val cid: Int
    val lac: Int
}

interface GsmNeighbourSignal {
    val dbm: Int
}
