package com.garlano.coreprovider.ads.domain

/** What an ad impression earned, in micros of [currencyCode]. */
data class PaidAdValue(
    val valueMicros: Long,
    val currencyCode: String,
    val precision: Precision,
) {
    /**
     * How far valueMicros can be trusted, from UNKNOWN to PRECISE; 2500 micros is 0.0025 of the
     * currency.
     */
    enum class Precision { UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED, PRECISE }
}
