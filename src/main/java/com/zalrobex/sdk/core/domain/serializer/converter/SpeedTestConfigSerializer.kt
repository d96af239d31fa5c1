/*
 * Converts a speed-test configuration to and from Gson JSON trees, and fills any key that is
 * absent from the input with a default value. The outer serializer handles the top-level object.
 * It hands each nested section to a dedicated Gson instance in the companion object, and each of
 * those carries one type-hierarchy adapter for stream, ping or profile-info settings.
 * Deserialization builds wrapper objects that compute their values in their initializers, so a
 * JSON tree is read only while the wrapper is being constructed. Stream settings and their
 * connection settings share one flat JSON object: serialize merges both sets of fields into a
 * single object, and deserialize reads both from it.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ConnectionSettings
import com.zalrobex.weplansdk.DownloadProfile
import com.zalrobex.weplansdk.PingSettings
import com.zalrobex.weplansdk.ProfileInfo
import com.zalrobex.weplansdk.SpeedTestConfiguration
import com.zalrobex.weplansdk.StreamSettings
import com.zalrobex.weplansdk.UploadProfile
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Gson adapter for the whole configuration. Each nested section is written and read through the
 * matching companion Gson, so the per-section defaults apply at every level.
 */
class SpeedTestConfigSerializer : ItemSerializer<SpeedTestConfiguration> {

    /**
     * A null element yields null. Any non-null element must be a JSON object, or the cast throws
     * ClassCastException. All key lookups and defaults happen in the SpeedTestConfig constructor.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SpeedTestConfiguration? {
        return json?.let {
            SpeedTestConfig(it as JsonObject)
        }
    }

    /**
     * Writes every field, so a config serialized here and read back through deserialize keeps its
     * values instead of falling back to defaults. The key names here must match the ones
     * SpeedTestConfig reads.
     */
    override fun serialize(src: SpeedTestConfiguration?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                add("profileInfo", profileInfoGson.toJsonTree(it.profileInfo, ProfileInfo::class.java))
                // Download and upload lists use separate Gson instances because their stream
                // adapters differ only in the default profile they fall back to on read. On write,
                // both produce the same flat objects.
                add("downloadProfiles", downloadGson.toJsonTree(it.downloadProfiles, profileListType))
                add("uploadProfiles", uploadGson.toJsonTree(it.uploadProfiles, profileListType))
                add("ping", pingGson.toJsonTree(it.ping, PingSettings::class.java))
                addProperty("doDownload", it.doDownload)
                addProperty("doUpload", it.doUpload)
                addProperty("doPing", it.doPing)
                addProperty("waitTimeMillis", it.waitTimeMillis)
                add("downloadHeaderList", plainGson.toJsonTree(it.downloadHeaderList, stringListType))
                add("uploadHeaderList", plainGson.toJsonTree(it.uploadHeaderList, stringListType))
                addProperty("includeRawSnapshotBytes", it.includeRawSnapshotBytes)
                addProperty("useRampUpSnapshots", it.useRampUpSnapshots)
            }
        }
    }

    /**
     * Every property is computed once at construction from the given object, so later changes to
     * that JsonObject are not seen. An absent key resolves to the matching value of
     * SpeedTestConfiguration.Default or of the section's own default.
     */
    class SpeedTestConfig(json: JsonObject): SpeedTestConfiguration {

        override val profileInfo: ProfileInfo = json["profileInfo"]?.asJsonObject?.let { profileInfoGson.fromJson(it, ProfileInfo::class.java) } ?: ProfileInfo.Default
        /**
         * getAsJsonArray returns null when the key is absent, and Gson returns null for a null
         * element, so a missing list becomes empty. Each parsed StreamSettings is wrapped so that
         * it also satisfies DownloadProfile. For example, [{"chunkSize":1024}] gives one download
         * profile with chunkSize 1024, and all its other values come from DownloadProfile.Default.
         */
        override val downloadProfiles: List<DownloadProfile> = downloadGson.fromJson<List<StreamSettings>>(json.getAsJsonArray("downloadProfiles"), profileListType)?.map { DownloadProfileSettings(it) } ?: emptyList()
        override val uploadProfiles: List<UploadProfile> = uploadGson.fromJson<List<StreamSettings>>(json.getAsJsonArray("uploadProfiles"), profileListType)?.map { UploadProfileSettings(it) } ?: emptyList()
        override val ping: PingSettings = json["ping"]?.asJsonObject?.let { pingGson.fromJson(it, PingSettings::class.java) } ?: PingSettings.Default
        /**
         * A present key is read with Gson's typed accessor, and an absent key falls back to the
         * shared configuration default. The same pattern holds for the remaining scalar fields.
         */
        override val doDownload: Boolean = json["doDownload"]?.asBoolean ?: SpeedTestConfiguration.Default.doDownload
        override val doUpload: Boolean = json["doUpload"]?.asBoolean ?: SpeedTestConfiguration.Default.doUpload
        override val doPing: Boolean = json["doPing"]?.asBoolean ?: SpeedTestConfiguration.Default.doPing
        override val waitTimeMillis: Long = json["waitTimeMillis"]?.asLong ?: SpeedTestConfiguration.Default.waitTimeMillis
        /**
         * Header lists are arrays of plain strings, so the Gson with no custom adapters is enough. A
         * missing array becomes an empty list.
         */
        override val downloadHeaderList: List<String> = plainGson.fromJson<List<String>>(json.getAsJsonArray("downloadHeaderList"), stringListType) ?: emptyList()
        override val uploadHeaderList: List<String> = plainGson.fromJson<List<String>>(json.getAsJsonArray("uploadHeaderList"), stringListType) ?: emptyList()
        override val includeRawSnapshotBytes: Boolean = json["includeRawSnapshotBytes"]?.asBoolean ?: SpeedTestConfiguration.Default.includeRawSnapshotBytes
        override val useRampUpSnapshots: Boolean = json["useRampUpSnapshots"]?.asBoolean ?: SpeedTestConfiguration.Default.useRampUpSnapshots
    }

    /**
     * Adds the DownloadProfile type to parsed stream settings by delegating every StreamSettings
     * member to the wrapped instance, so values are read through it rather than copied.
     */
    class DownloadProfileSettings(
        private val settings: StreamSettings
    ): DownloadProfile, StreamSettings by settings

    /**
     * Same delegation as DownloadProfileSettings, applied to the upload list.
     */
    class UploadProfileSettings(
        private val settings: StreamSettings
    ): UploadProfile, StreamSettings by settings

    /**
     * Reads and writes one stream profile as a single flat JSON object that also carries the
     * connection fields. The defaults passed in decide every absent value, including the
     * connection defaults.
     */
    class SpeedtestStreamSettingsSerializer(
        private val defaultSettings: StreamSettings,
    ): ItemSerializer<StreamSettings> {

        /**
         * Built from the profile's own connection defaults, so absent connection keys in a
         * download profile fall back to DownloadProfile.Default and not to the upload values.
         */
        private val connectionSerializer = SpeedtestConnectionSettingsSerializer(defaultSettings.connectionSettings)

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StreamSettings? {
            return json
                ?.let {
                    // The same object is passed to the connection serializer, which picks out
                    // forceIpv4, connectTimeout, soTimeout, recvBuffer and sendBuffer. The
                    // fallback to defaultSettings.connectionSettings applies only if that
                    // serializer returns null.
                    SerializedStreamSettings(
                        json = it as JsonObject,
                        defaultSettings = defaultSettings,
                        connectionSettings = connectionSerializer.deserialize(it, typeOfT, context)
                            ?: defaultSettings.connectionSettings
                    )
                }
        }

        /**
         * Starts from the connection serializer's object and adds the stream fields to it, so the
         * output is one flat object. The result is null if the connection serializer returns null.
         * A stream field added under the same key as a connection field would overwrite it.
         */
        override fun serialize(src: StreamSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return src?.let {
                (connectionSerializer
                    .serialize(it.connectionSettings, typeOfSrc, context) as JsonObject?)
                    ?.apply {
                        addProperty("profileName", it.profileName)
                        addProperty("chunkSize", it.chunkSize)
                        addProperty("maxChunks", it.maxChunks)
                        addProperty("parallelStreams", it.parallelStreams)
                        addProperty("streamDelay", it.streamDelay)
                        addProperty("removeEvery", it.removeEvery)
                        addProperty("maxTimeSeconds", it.maxTimeSeconds)
                        addProperty("samplingMillis", it.samplingMillis)
                        addProperty("timeAuto", it.timeAuto)
                        addProperty("snapshotsWindowCount", it.snapshotsWindowCount)
                        addProperty("percentageThreshold", it.percentageThreshold)
                        addProperty("maxTimeReductionPerSnapshot", it.maxTimeReductionPerSnapshot)
                        addProperty("maxFollowingSnapshotsForceEnd", it.maxFollowingSnapshotsForceEnd)
                    }
            }
        }

        /**
         * Each value comes from the flat object or, key by key, from defaultSettings.
         * connectionSettings arrives already parsed by the enclosing serializer.
         */
        class SerializedStreamSettings(
            json: JsonObject,
            defaultSettings: StreamSettings,
            override val connectionSettings: ConnectionSettings,
        ): StreamSettings {

            override val profileName: String = json["profileName"]?.asString ?: defaultSettings.profileName
            override val chunkSize: Int = json["chunkSize"]?.asInt ?: defaultSettings.chunkSize
            override val maxChunks: Int = json["maxChunks"]?.asInt ?: defaultSettings.maxChunks
            override val parallelStreams: Int = json["parallelStreams"]?.asInt ?: defaultSettings.parallelStreams
            override val streamDelay: Long = json["streamDelay"]?.asLong ?: defaultSettings.streamDelay
            override val removeEvery: Int = json["removeEvery"]?.asInt ?: defaultSettings.removeEvery
            override val maxTimeSeconds: Int = json["maxTimeSeconds"]?.asInt ?: defaultSettings.maxTimeSeconds
            override val samplingMillis: Long = json["samplingMillis"]?.asLong ?: defaultSettings.samplingMillis
            override val timeAuto: Boolean = json["timeAuto"]?.asBoolean ?: defaultSettings.timeAuto
            override val snapshotsWindowCount: Int = json["snapshotsWindowCount"]?.asInt ?: defaultSettings.snapshotsWindowCount
            /**
             * Read as a double, so an integer such as 10 in JSON still parses and gives 10.0.
             */
            override val percentageThreshold: Double = json["percentageThreshold"]?.asDouble ?: defaultSettings.percentageThreshold
            override val maxTimeReductionPerSnapshot: Long = json["maxTimeReductionPerSnapshot"]?.asLong ?: defaultSettings.maxTimeReductionPerSnapshot
            override val maxFollowingSnapshotsForceEnd: Int = json["maxFollowingSnapshotsForceEnd"]?.asInt ?: defaultSettings.maxFollowingSnapshotsForceEnd
        }

        companion object {

        }
    }

    /**
     * Handles the ping section. Absent keys fall back to PingSettings.Default inside
     * SerializedPingSettings.
     */
    class PingSettingsSerializer(
        private val defaultSettings: PingSettings
    ): ItemSerializer<PingSettings> {

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PingSettings? {
            return json?.let {
                SerializedPingSettings(it as JsonObject)
            }
        }

        /**
         * Writes the four ping values under the same keys SerializedPingSettings reads, so a round
         * trip keeps them.
         */
        override fun serialize(src: PingSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("url", it.url())
                    addProperty("packetSize", it.packetSize())
                    addProperty("count", it.count())
                    addProperty("intervalSeconds", it.intervalSeconds())
                }
            }
        }

        companion object {

        }

        /**
         * Resolves each value once at construction, and each accessor returns the stored value.
         */
        class SerializedPingSettings(json: JsonObject): PingSettings {

            private val url = json["url"]?.asString ?: PingSettings.Default.url()
            private val packetSize = json["packetSize"]?.asInt ?: PingSettings.Default.packetSize()
            private val count = json["count"]?.asInt ?: PingSettings.Default.count()
            /**
             * intervalSeconds is a double, so fractional intervals such as 0.5 survive a round
             * trip.
             */
            private val intervalSeconds = json["intervalSeconds"]?.asDouble ?: PingSettings.Default.intervalSeconds()

            override fun url(): String = url
            override fun packetSize(): Int = packetSize
            override fun count(): Int = count
            override fun intervalSeconds(): Double = intervalSeconds
        }
    }

    /**
     * Handles the connection part of a stream profile. SpeedtestStreamSettingsSerializer uses it
     * on the same object as the stream fields, not on a nested one.
     */
    class SpeedtestConnectionSettingsSerializer(
        private val defaultSettings: ConnectionSettings
    ): ItemSerializer<ConnectionSettings> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ConnectionSettings? {
            return json?.let {
                SerializedConnectionSettings(
                    json = it as JsonObject,
                    defaultSettings = defaultSettings
                )
            }
        }

        /**
         * Produces the base object that the stream serializer then extends with its own fields.
         */
        override fun serialize(src: ConnectionSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("forceIpv4", it.forceIpv4())
                    addProperty("connectTimeout", it.connectTimeout())
                    addProperty("soTimeout", it.soTimeout())
                    addProperty("recvBuffer", it.recvBuffer())
                    addProperty("sendBuffer", it.sendBuffer())
                }
            }
        }

        companion object {

        }

        /**
         * Each value is taken from the object when the key is present, and otherwise from
         * defaultSettings, which holds the connection settings of the profile default in use.
         */
        class SerializedConnectionSettings(
            json: JsonObject,
            defaultSettings: ConnectionSettings
        ): ConnectionSettings {

            private val forceIpv4 = json["forceIpv4"]?.asBoolean ?: defaultSettings.forceIpv4()
            private val connectTimeout = json["connectTimeout"]?.asInt ?: defaultSettings.connectTimeout()
            private val soTimeout = json["soTimeout"]?.asInt ?: defaultSettings.soTimeout()
            private val recvBuffer = json["recvBuffer"]?.asInt ?: defaultSettings.recvBuffer()
            private val sendBuffer = json["sendBuffer"]?.asInt ?: defaultSettings.sendBuffer()

            override fun forceIpv4(): Boolean = forceIpv4

            override fun connectTimeout(): Int = connectTimeout

            override fun soTimeout(): Int = soTimeout

            override fun recvBuffer(): Int = recvBuffer

            override fun sendBuffer(): Int = sendBuffer
        }
    }

    /**
     * Handles the profile-info section. Two JSON keys differ from their accessor names:
     * defaultProfile is stored under "default" and wifiProfile under "wifi", so both serialize and
     * SerializedProfileInfo must keep those keys in step.
     */
    class SpeedTestProfileInfoSerializer: ItemSerializer<ProfileInfo> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProfileInfo? {
            return json?.let {
                SerializedProfileInfo(
                    json = it as JsonObject
                )
            }
        }

        override fun serialize(src: ProfileInfo?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("default", it.defaultProfile())
                    addProperty("wifi", it.wifiProfile())
                    addProperty("coverage2G", it.coverage2G())
                    addProperty("coverage3G", it.coverage3G())
                    addProperty("coverage4G", it.coverage4G())
                    addProperty("coverage5G", it.coverage5G())
                }
            }
        }

        companion object {

        }

        /**
         * Absent keys fall back to ProfileInfo.Default, one accessor at a time, so a partial
         * object mixes parsed and default names.
         */
        class SerializedProfileInfo(
            json: JsonObject
        ): ProfileInfo {

            private val defaultProfile = json["default"]?.asString ?: ProfileInfo.Default.defaultProfile()
            private val wifiProfile = json["wifi"]?.asString ?: ProfileInfo.Default.wifiProfile()
            private val coverage2G = json["coverage2G"]?.asString ?: ProfileInfo.Default.coverage2G()
            private val coverage3G = json["coverage3G"]?.asString ?: ProfileInfo.Default.coverage3G()
            private val coverage4G = json["coverage4G"]?.asString ?: ProfileInfo.Default.coverage4G()
            private val coverage5G = json["coverage5G"]?.asString ?: ProfileInfo.Default.coverage5G()

            override fun defaultProfile(): String = defaultProfile

            override fun wifiProfile(): String = wifiProfile

            override fun coverage2G(): String = coverage2G

            override fun coverage3G(): String = coverage3G

            override fun coverage4G(): String = coverage4G

            override fun coverage5G(): String = coverage5G
        }
    }

    /**
     * The Gson instances are created once and shared by every serializer instance. Gson keeps no
     * per-call state, so the instances can be reused across calls.
     */
    companion object {

        /**
         * Each Gson registers a type-hierarchy adapter, which also covers subtypes of the
         * registered interface. This means DownloadProfileSettings or any other StreamSettings
         * implementation is written through SpeedtestStreamSettingsSerializer.
         */
        private val downloadGson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(StreamSettings::class.java, SpeedtestStreamSettingsSerializer(DownloadProfile.Default))
            .create()

        private val uploadGson = GsonBuilder()
            .registerTypeHierarchyAdapter(StreamSettings::class.java, SpeedtestStreamSettingsSerializer(UploadProfile.Default))
            .create()

        private val pingGson = GsonBuilder()
            .registerTypeHierarchyAdapter(PingSettings::class.java, PingSettingsSerializer(SpeedTestConfiguration.Default.ping))
            .create()

        private val profileInfoGson = GsonBuilder()
            .registerTypeHierarchyAdapter(ProfileInfo::class.java, SpeedTestProfileInfoSerializer())
            .create()

        /**
         * The TypeToken keeps the generic element type at runtime, so Gson resolves the list
         * elements as StreamSettings and routes each one through the registered hierarchy adapter.
         */
        private val profileListType: Type = object : TypeToken<List<StreamSettings>>() {}.type

        /**
         * Has no adapters and serves only the header string lists.
         */
        private val plainGson = GsonBuilder().create()

        private val stringListType: Type = object : TypeToken<List<String>>() {}.type

    }
}
