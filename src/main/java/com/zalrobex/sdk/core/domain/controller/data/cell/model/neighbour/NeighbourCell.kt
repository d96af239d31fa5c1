/*
 * Models a neighbouring cell per radio technology; each subclass fixes the identity and signal
 * types of the generic base, so a when over the sealed type gives typed fields. Identity and
 * connection status are always present, while the signal may be null.
 */
package com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour

import com.zalrobex.weplansdk.ConnectionStatus
import com.zalrobex.weplansdk.GsmNeighbourIdentity
import com.zalrobex.weplansdk.GsmNeighbourSignal
import com.zalrobex.weplansdk.LteNeighbourIdentity
import com.zalrobex.weplansdk.LteNeighbourSignal
import com.zalrobex.weplansdk.NrNeighbourIdentity
import com.zalrobex.weplansdk.NrNeighbourSignal
import com.zalrobex.weplansdk.WcdmaNeighbourIdentity
import com.zalrobex.weplansdk.WcdmaNeighbourSignal

/** A cell seen as a neighbour: the identity and signal fields that neighbour reports carry. */
sealed class NeighbourCell<IDENTITY, SIGNAL>(
    val identity: IDENTITY,
    val signal: SIGNAL?,
    val connection: ConnectionStatus
) {
    /**
     * The subclasses cover NR, LTE, WCDMA and GSM; no other technology has a neighbour class here.
     */
    class Nr(identity: NrNeighbourIdentity, signal: NrNeighbourSignal?, connection: ConnectionStatus) :
        NeighbourCell<NrNeighbourIdentity, NrNeighbourSignal>(identity, signal, connection)

    /**
     * Each subclass only passes its arguments to the base, so all the data lives in the base
     * properties.
     */
    class Lte(identity: LteNeighbourIdentity, signal: LteNeighbourSignal?, connection: ConnectionStatus) :
        NeighbourCell<LteNeighbourIdentity, LteNeighbourSignal>(identity, signal, connection)

    class Wcdma(identity: WcdmaNeighbourIdentity, signal: WcdmaNeighbourSignal?, connection: ConnectionStatus) :
        NeighbourCell<WcdmaNeighbourIdentity, WcdmaNeighbourSignal>(identity, signal, connection)

    class Gsm(identity: GsmNeighbourIdentity, signal: GsmNeighbourSignal?, connection: ConnectionStatus) :
        NeighbourCell<GsmNeighbourIdentity, GsmNeighbourSignal>(identity, signal, connection)
}
