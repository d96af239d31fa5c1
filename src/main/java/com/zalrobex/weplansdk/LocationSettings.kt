/*
 * Declares location-fix sources, the cell-matching and Wi-Fi grouping settings, and a location
 * mode for each app, coverage and activity state. Each settings interface has a Default object.
 * The enums carry string codes, and their get functions map a stored code back to a constant by
 * exact, case-sensitive match. GsonFactory registers adapters for CellSettings, GroupSettings and
 * ProfileConfig, so every implementation of these, the Defaults included, is written through those
 * adapters.
 */
package com.zalrobex.weplansdk

// Location fixes and the settings that decide how they are taken and kept.

/** The client that produced a location fix. */
enum class LocationClient(val value: String) {
    Unknown("Unknown"), Fused("Fused"), Android("Android");

    companion object {
        /**
         * Unknown strings give null, unlike ConnectivityStatus.get, so callers must pick their own
         * fallback; "fused" in lower case gives null.
         */
        fun get(value: String): LocationClient? = values().firstOrNull { it.value == value }
    }
}

/** How a cell is matched to a location. */
interface CellSettings {
    val minAccuracy: Int
    val maxElapsedTime: Int
    val geohashLevel: Int
    val cellBanTime: Long

    object Default : CellSettings {
        override val minAccuracy = 150
        override val maxElapsedTime = 60_000
        override val geohashLevel = 7
        override val cellBanTime = 3_600_000L
    }
}

/** How locations are grouped by Wi-Fi scans. */
interface GroupSettings {
    val maxDistance: Int
    val maxAccuracy: Int
    val minWifiRssi: Int
    val maxWifi: Int
    val minTimeTriggerWifiScan: Long
    val maxTimeGroupByWifiScan: Long

    object Default : GroupSettings {
        override val maxDistance = 50
        override val maxAccuracy = 100
        override val minWifiRssi = -85
        override val maxWifi = 10
        override val minTimeTriggerWifiScan = 30_000L
        override val maxTimeGroupByWifiScan = 120_000L
    }
}

/** The location mode of one profile slot. */
enum class ConnectivityStatus(val value: String) {
    Unknown("Unknown"), Disabled("Disabled"), Low("Low"), Balanced("Balanced"), High("High");

    companion object {
        /**
         * Any unrecognised code, a different letter case included, falls back to Unknown, so this
         * never returns null.
         */
        fun get(value: String): ConnectivityStatus = values().firstOrNull { it.value == value } ?: Unknown
    }
}

object LocationProfile {
    /** The location mode for each app state, coverage state and activity. */
    interface ProfileConfig {
        val appForegroundStatus: ConnectivityStatus
        val coverageOff: ConnectivityStatus
        val coverageLimited: ConnectivityStatus
        val coverageNull: ConnectivityStatus
        val onFoot: ConnectivityStatus
        val walking: ConnectivityStatus
        val running: ConnectivityStatus
        val inVehicle: ConnectivityStatus
        val onBicycle: ConnectivityStatus
        val still: ConnectivityStatus
        val tilting: ConnectivityStatus
        val unknown: ConnectivityStatus

        /**
         * Foreground use and vehicle travel get High; being still, tilting, off coverage or null
         * coverage get Low; and every other slot gets Balanced.
         */
        object Default : ProfileConfig {
            override val appForegroundStatus = ConnectivityStatus.High
            override val coverageOff = ConnectivityStatus.Low
            override val coverageLimited = ConnectivityStatus.Balanced
            override val coverageNull = ConnectivityStatus.Low
            override val onFoot = ConnectivityStatus.Balanced
            override val walking = ConnectivityStatus.Balanced
            override val running = ConnectivityStatus.Balanced
            override val inVehicle = ConnectivityStatus.High
            override val onBicycle = ConnectivityStatus.Balanced
            override val still = ConnectivityStatus.Low
            override val tilting = ConnectivityStatus.Low
            override val unknown = ConnectivityStatus.Balanced
        }
    }
}
