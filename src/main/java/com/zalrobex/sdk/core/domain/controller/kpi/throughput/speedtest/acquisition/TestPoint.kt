/*
 * Describes a speed-test endpoint through four string getters and adds a JSON round trip. Every
 * implementation shares one converter in the companion, which is built the first time toJsonString
 * or fromJson is called. Default is a fixed endpoint whose base URL is chosen once, when the
 * object initializes.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition

import com.zalrobex.weplansdk.JsonConverter
import com.zalrobex.weplansdk.JsonConverterFactory
import com.google.gson.reflect.TypeToken

interface TestPoint {
    fun region(): String
    fun url(): String
    fun provider(): String
    fun downloadPath(): String

    fun toJsonString(): String = serializer.toJson(this)

    object Default: TestPoint {
        // Build flavor that selects the CDN host
        private const val FLAVOR = "pro"

        // FLAVOR is fixed at "pro", so neither the "dev" nor the "pre" branch matches and cdnUrl
        // takes the else host.
        private val cdnUrl = when {
            FLAVOR == "dev" -> "https://dev-cdn-speedtest.speedtest-host.example/"
            FLAVOR == "pre" -> "https://pre-cdn-speedtest.speedtest-host.example/"
            else -> "https://cdn-speedtest.speedtest-host.example/"
        }

        override fun region(): String = "eu-central-1"

        override fun url(): String = cdnUrl

        override fun provider(): String = "aws"
        override fun downloadPath(): String = "test/download/100MB.bin"
    }

    companion object {
        private val serializer: JsonConverter<TestPoint> by lazy { JsonConverterFactory.instance.create(TestPoint::class.java) }
        private val typeToken = object : TypeToken<List<TestPoint>>() {}

        /**
         * A null json returns null without creating the converter.
         */
        fun fromJson(json: String?): TestPoint? = json?.let { serializer.fromJson(it) }

    }
}
