/*
 * Declares the speed test's configuration tree, from socket settings up to the full
 * SpeedTestConfiguration, plus stream headers and results; each settings interface has a Default
 * object. The download and upload defaults take every value from one private base class and differ
 * only in profileName. ProfileInfo names a profile for each network type, and its default names
 * match DownloadProfile.Default's profileName. ConfigRepository serializes
 * SpeedTestConfiguration.Default as the speed-test settings it returns when none are stored.
 */
package com.zalrobex.weplansdk

// Speed-test configuration and stream results.

/** A header of a speed-test stream's HTTP response. */
interface StreamHeader {
    val name: String
    val value: String
}

/** The stream statistics name their headers HttpHeader: the same type. */
typealias HttpHeader = StreamHeader

/** The result of a speed-test stream run. */
interface StreamResult

/** Socket settings of a stream profile. */
interface ConnectionSettings {
    fun forceIpv4(): Boolean
    fun connectTimeout(): Int
    fun soTimeout(): Int
    fun recvBuffer(): Int
    fun sendBuffer(): Int

    object Default : ConnectionSettings {
        override fun forceIpv4() = false
        override fun connectTimeout() = 10_000
        override fun soTimeout() = 10_000
        override fun recvBuffer() = 0
        override fun sendBuffer() = 0
    }
}

/** One stream profile of a download or upload test. */
interface StreamSettings {
    val connectionSettings: ConnectionSettings
    val profileName: String
    val chunkSize: Int
    val maxChunks: Int
    val parallelStreams: Int
    val streamDelay: Long
    val removeEvery: Int
    val maxTimeSeconds: Int
    val samplingMillis: Long
    val timeAuto: Boolean
    val snapshotsWindowCount: Int
    val percentageThreshold: Double
    val maxTimeReductionPerSnapshot: Long
    val maxFollowingSnapshotsForceEnd: Int
}

/** The stream settings that both directions start from. */
private open class DefaultStreamSettings(override val profileName: String) : StreamSettings {
    /**
     * Every default profile gets ConnectionSettings.Default, so a change there reaches both
     * directions.
     */
    override val connectionSettings: ConnectionSettings = ConnectionSettings.Default
    /**
     * 1,048,576 is 2^20; this value and the ones below are shared by the download and upload
     * defaults.
     */
    override val chunkSize = 1_048_576
    override val maxChunks = 100
    override val parallelStreams = 4
    override val streamDelay = 0L
    override val removeEvery = 0
    override val maxTimeSeconds = 10
    override val samplingMillis = 200L
    override val timeAuto = true
    override val snapshotsWindowCount = 5
    override val percentageThreshold = 5.0
    override val maxTimeReductionPerSnapshot = 1_000L
    override val maxFollowingSnapshotsForceEnd = 3
}

interface DownloadProfile : StreamSettings {
    /**
     * Delegation forwards every StreamSettings member to a private DefaultStreamSettings instance,
     * so only profileName differs: "download" here and "upload" for uploads. A value changed in
     * the base class changes both defaults.
     */
    object Default : DownloadProfile, StreamSettings by DefaultStreamSettings("download")
}

interface UploadProfile : StreamSettings {
    /**
     * ProfileInfo.Default names only "download", so this profileName appears in none of its
     * entries.
     */
    object Default : UploadProfile, StreamSettings by DefaultStreamSettings("upload")
}

interface PingSettings {
    fun url(): String
    fun packetSize(): Int
    fun count(): Int
    fun intervalSeconds(): Double

    object Default : PingSettings {
        override fun url() = "cdn-speedtest.speedtest-host.example"
        override fun packetSize() = 56
        override fun count() = 10
        override fun intervalSeconds() = 0.2
    }
}

/** The profile to use on each kind of network. */
interface ProfileInfo {
    fun defaultProfile(): String
    fun wifiProfile(): String
    fun coverage2G(): String
    fun coverage3G(): String
    fun coverage4G(): String
    fun coverage5G(): String

    /**
     * Every network type maps to "download", the profileName of DownloadProfile.Default.
     */
    object Default : ProfileInfo {
        override fun defaultProfile() = "download"
        override fun wifiProfile() = "download"
        override fun coverage2G() = "download"
        override fun coverage3G() = "download"
        override fun coverage4G() = "download"
        override fun coverage5G() = "download"
    }
}

interface SpeedTestConfiguration {
    val profileInfo: ProfileInfo
    val downloadProfiles: List<DownloadProfile>
    val uploadProfiles: List<UploadProfile>
    val ping: PingSettings
    val doDownload: Boolean
    val doUpload: Boolean
    val doPing: Boolean
    val waitTimeMillis: Long
    val downloadHeaderList: List<String>
    val uploadHeaderList: List<String>
    val includeRawSnapshotBytes: Boolean
    val useRampUpSnapshots: Boolean

    /**
     * Holds one default profile per direction, with download, upload and ping all on, no wait, no
     * header names and neither snapshot option set.
     */
    object Default : SpeedTestConfiguration {
        override val profileInfo: ProfileInfo = ProfileInfo.Default
        override val downloadProfiles: List<DownloadProfile> = listOf(DownloadProfile.Default)
        override val uploadProfiles: List<UploadProfile> = listOf(UploadProfile.Default)
        override val ping: PingSettings = PingSettings.Default
        override val doDownload = true
        override val doUpload = true
        override val doPing = true
        override val waitTimeMillis = 0L
        override val downloadHeaderList: List<String> = emptyList()
        override val uploadHeaderList: List<String> = emptyList()
        override val includeRawSnapshotBytes = false
        override val useRampUpSnapshots = false
    }
}
