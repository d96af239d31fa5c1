package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

// The web-browsing KPI.

/** How a KPI record is sent. */
enum class SerializationMethod(val value: String) { Unknown("unknown"), Syncable("syncable"), Eventual("eventual") }

/** A KPI record that is sent when the SDK gets the chance, with the moment it was taken. */
interface EventualDatableKpi {
    /**
     * This is the moment the record was taken, not when it is sent.
     */
    val date: WeplanDate
    /**
     * Unknown is also a possible answer, besides Syncable and Eventual.
     */
    fun getSerializationMethod(): SerializationMethod
}

/** What started a web test. */
enum class WebOrigin(val value: String) { Unknown("unknown"), Auto("auto"), Manual("manual") }

/** The load analysis of a web page. */
data class WebAnalysis(
    val url: String,
    val loadMillis: Long,
    val bytes: Long,
    val snapshot: String? = null
)

/** One web-browsing test. */
interface WebInfo : EventualDatableKpi {
    val hostTestId: String
    val origin: WebOrigin
    /**
     * The URL, load time and byte count are always present; the snapshot may be null.
     */
    fun getWebAnalysis(): WebAnalysis
}
