package de.pellatec.truth

// The types that only the LocationRepository and LocationStore contracts name.

/** A source of device locations. */
interface LocationSource

/** A location entry to persist. */
class LocationSnapshotRequest

/** The stored status of the device. */
class StatusSnapshot

/** The kind of network a snapshot is taken on. */
enum class NetworkType

/** How coarse a snapshot's location is kept. */
enum class PrivacyLevel
