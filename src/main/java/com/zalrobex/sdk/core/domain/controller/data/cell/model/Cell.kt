/*
 * Models a serving cell as one of five radio-specific subclasses or the UnknownCell singleton,
 * chosen by the companion's create factory from the runtime types of identity and signal. The
 * companion also holds one lazily built converter used for single-cell and list JSON in both
 * directions. Each subclass derives a lighter neighbour-cell view on demand, gated by an
 * OS-version check, while the base class exposes id, date and connection through the CellData
 * contract. A second signal value, signalStrength, lives apart from the constructor signal and
 * changes only through updateSignalStrength.
 */
package com.zalrobex.sdk.core.domain.controller.data.cell.model

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CdmaCellIdentity
import com.zalrobex.weplansdk.CdmaCellSignal
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.CellSignal
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.ConnectionStatus
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.GsmCellSignal
import com.zalrobex.weplansdk.GsmNeighbourIdentity
import com.zalrobex.weplansdk.GsmNeighbourSignal
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LteCellIdentity
import com.zalrobex.weplansdk.LteCellSignal
import com.zalrobex.weplansdk.LteNeighbourIdentity
import com.zalrobex.weplansdk.LteNeighbourSignal
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.NrCellSignal
import com.zalrobex.weplansdk.NrNeighbourIdentity
import com.zalrobex.weplansdk.NrNeighbourSignal
import com.zalrobex.weplansdk.WcdmaCellIdentity
import com.zalrobex.weplansdk.WcdmaCellSignal
import com.zalrobex.weplansdk.WcdmaNeighbourIdentity
import com.zalrobex.weplansdk.WcdmaNeighbourSignal
import com.google.gson.reflect.TypeToken

/**
 * IDENTITY and SIGNAL tie each subclass to matching identity and signal types; connectionStatus
 * may be null and is read only through connection.
 */
sealed class Cell<IDENTITY : CellIdentity, SIGNAL : CellSignal>(
    override val identity: IDENTITY,
    override val signal: SIGNAL?,
    private val connectionStatus: ConnectionStatus?
) : CellData {

    companion object {

        /**
         * Built on first use and shared by every toJson, fromJson and listFromJson call.
         */
        private val converter by lazy { GsonFactory.createConverter(Cell::class.java) }
        /**
         * Carries the full List<Cell<*, *>> type so Gson can treat list elements as cells despite
         * generic erasure.
         */
        private val typeToken = object : TypeToken<List<Cell<*, *>>>() {}

        /**
         * Branches are tried in order Nr, Lte, Wcdma, Gsm, Cdma; each needs the identity subtype
         * and a signal that is either null or the matching subtype. For example, an
         * LteCellIdentity with a null signal becomes an LteCell with no signal, while an
         * LteCellIdentity with another radio's signal fails the LTE branch and ends in UnknownCell
         * unless a later branch matches. UnknownCell ignores the given connection.
         */
        fun create(identity: CellIdentity, signal: CellSignal?, connection: ConnectionStatus = ConnectionStatus.Unknown): Cell<*, *> {
            return when {
                // After the check, the safe cast yields either the matching signal or null, never
                // a failure.
                identity is NrCellIdentity && (signal == null || signal is NrCellSignal) -> NrCell(
                    identity = identity,
                    signal = signal as? NrCellSignal,
                    connection = connection
                )
                identity is LteCellIdentity && (signal == null || signal is LteCellSignal) -> LteCell(
                    identity = identity,
                    signal = signal as? LteCellSignal,
                    connection = connection
                )
                identity is WcdmaCellIdentity && (signal == null || signal is WcdmaCellSignal) -> WcdmaCell(
                    identity = identity,
                    signal = signal as? WcdmaCellSignal,
                    connection = connection
                )
                identity is GsmCellIdentity && (signal == null || signal is GsmCellSignal) -> GsmCell(
                    identity = identity,
                    signal = signal as? GsmCellSignal,
                    connection = connection
                )
                identity is CdmaCellIdentity && (signal == null || signal is CdmaCellSignal) -> CdmaCell(
                    identity = identity,
                    signal = signal as? CdmaCellSignal,
                    connection = connection
                )
                else -> UnknownCell
            }
        }

        /**
         * Uses the shared type token so the list and its elements go through the same converter.
         */
        fun toJson(list: List<Cell<*, *>>): String {
            return converter.toJson(list, typeToken)
        }

        fun fromJson(string: String?): Cell<*, *>? {
            return string?.let { converter.fromJson(string) }
        }

        /**
         * A null input gives an empty list rather than null, so callers can iterate directly.
         */
        fun listFromJson(json: String?): List<Cell<*, *>> {
            return json?.let {
                converter.fromJson(json, typeToken)
            } ?: emptyList()
        }
    }

    /**
     * Starts null and is independent of the constructor signal; only updateSignalStrength changes
     * it, since the setter is private.
     */
    var signalStrength: CellSignal? = null
        private set

    fun updateSignalStrength(cellSignalStrength: CellSignal) {
        this.signalStrength = cellSignalStrength
    }

    /**
     * In every subclass here this is a getter that either returns null or builds a new neighbour
     * object on each read.
     */
    abstract val neighbourCell: NeighbourCell<*, *>?

    override val cellId: Long
        get() = identity.getCid()

    /**
     * Comes from connection, so a cell built with a null status reports the date of
     * ConnectionStatus.Unknown.
     */
    override val date: WeplanDate
        get() = connection.date

    /**
     * Replaces a null constructor status with ConnectionStatus.Unknown, so this never returns
     * null.
     */
    val connection: ConnectionStatus
        get() = connectionStatus ?: ConnectionStatus.Unknown

    abstract val cellType: CellType

    /**
     * Open so a subclass may replace it; by default the shared converter serializes this cell.
     */
    open fun toJson(): String {
        return converter.toJson(this)
    }

    // Cells

    class NrCell(
        identity: NrCellIdentity,
        signal: NrCellSignal?,
        connection: ConnectionStatus
    ): Cell<NrCellIdentity, NrCellSignal>(identity, signal, connection) {

        override val neighbourCell: NeighbourCell<*, *>?
            get() {
                // The NR neighbour view is only built when isGreaterOrEqualThanQ() is true;
                // otherwise the cell has no neighbour form.
                return if (OSVersionUtils.isGreaterOrEqualThanQ()) {
                    // Copies just pci and nrarfcn from the identity and the three SS values from
                    // the signal; a null signal gives a neighbour with a null signal.
                    NeighbourCell.Nr(
                        identity = NrIdentity(
                            pci = identity.pci,
                            nrarfcn = identity.nrarfcn
                        ),
                        signal = signal?.let { signal ->
                            NrSignal(
                                ssRsrp = signal.ssRsrp,
                                ssRsrq = signal.ssRsrq,
                                ssSinr = signal.ssSinr
                            )
                        },
                        connection = connection
                    )
                } else {
                    null
                }
            }

        override val cellType: CellType
            get() = CellType.NR

        /**
         * Minimal identity holding only the fields the neighbour contract needs.
         */
        class NrIdentity(
            override val pci: Int,
            override val nrarfcn: Int
        ) : NrNeighbourIdentity

        class NrSignal(
            override val ssRsrp: Int,
            override val ssRsrq: Int,
            override val ssSinr: Int,
        ): NrNeighbourSignal
    }

    class WcdmaCell(
        identity: WcdmaCellIdentity,
        signal: WcdmaCellSignal?,
        connection: ConnectionStatus
    ): Cell<WcdmaCellIdentity, WcdmaCellSignal>(identity, signal, connection) {

        override val neighbourCell: NeighbourCell<*, *>?
            get() {
                // Uses the Nougat check, unlike NrCell; when it fails the neighbour view is null.
                return if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                    // Only psc and uarfcn, plus rscp when a signal exists, are carried into the
                    // neighbour view.
                    NeighbourCell.Wcdma(
                        identity = WcdmaIdentity(
                            psc = identity.psc,
                            uarfcn = identity.uarfcn
                        ),
                        signal = signal?.let { signal ->
                            WcdmaSignal(
                                rscp = signal.rscp
                            )
                        },
                        connection = connection
                    )
                } else {
                    null
                }
            }

        override val cellType: CellType
            get() = CellType.WCDMA

        class WcdmaIdentity(
            override val psc: Int,
            override val uarfcn: Int
        ) : WcdmaNeighbourIdentity

        class WcdmaSignal(
            override val rscp: Int
        ): WcdmaNeighbourSignal
    }

    class LteCell(
        identity: LteCellIdentity,
        signal: LteCellSignal?,
        connection: ConnectionStatus
    ): Cell<LteCellIdentity, LteCellSignal>(identity, signal, connection) {

        override val neighbourCell: NeighbourCell<*, *>?
            get() {
                return if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                    // Keeps earfcn and pci, and rsrp, rsrq and rssnr when the signal is present.
                    NeighbourCell.Lte(
                        identity = LteIdentity(
                            earfcn = identity.earfcn,
                            pci = identity.pci
                        ),
                        signal = signal?.let { signal ->
                            LteSignal(
                                rsrp = signal.rsrp,
                                rsrq = signal.rsrq,
                                rssnr = signal.rssnr
                            )
                        },
                        connection = connection
                    )
                } else {
                    null
                }
            }

        override val cellType: CellType
            get() = CellType.LTE

        class LteIdentity(
            override val earfcn: Int,
            override val pci: Int
        ) : LteNeighbourIdentity

        class LteSignal(
            override val rsrp: Int,
            override val rsrq: Int,
            override val rssnr: Int
        ): LteNeighbourSignal
    }

    class GsmCell(
        identity: GsmCellIdentity,
        signal: GsmCellSignal?,
        connection: ConnectionStatus
    ): Cell<GsmCellIdentity, GsmCellSignal>(identity, signal, connection) {

        override val neighbourCell: NeighbourCell<*, *>?
            get() {
                return if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                    // Keeps cid and lac, and dbm when a signal is present.
                    NeighbourCell.Gsm(
                        identity = GsmIdentity(
                            cid = identity.cid,
                            lac = identity.lac
                        ),
                        signal = signal?.let { signal ->
                            GsmSignal(
                                dbm = signal.dbm
                            )
                        },
                        connection = connection
                    )
                } else {
                    null
                }
            }

        override val cellType: CellType
            get() = CellType.GSM

        class GsmIdentity(
            override val cid: Int,
            override val lac: Int
        ) : GsmNeighbourIdentity

        class GsmSignal(
            override val dbm: Int
        ): GsmNeighbourSignal
    }

    class CdmaCell(
        identity: CdmaCellIdentity,
        signal: CdmaCellSignal?,
        connection: ConnectionStatus
    ): Cell<CdmaCellIdentity, CdmaCellSignal>(identity, signal, connection) {

        /**
         * CDMA cells never yield a neighbour view, whatever the OS version.
         */
        override val neighbourCell: NeighbourCell<*, *>?
            get() = null

        override val cellType: CellType
            get() = CellType.CDMA

    }

    /**
     * Single shared fallback from create, with Unknown identity, no signal and Unknown status;
     * being an object, all unknown cells are the same instance and share one signalStrength.
     */
    object UnknownCell: Cell<CellIdentity, CellSignal>(
        identity = CellIdentity.Unknown,
        signal = null,
        connectionStatus = ConnectionStatus.Unknown
    ) {
        /**
         * Like CdmaCell, never offers a neighbour view.
         */
        override val neighbourCell: NeighbourCell<*, *>?
            get() = null

        override val cellType: CellType
            get() = CellType.UNKNOWN

    }
}
