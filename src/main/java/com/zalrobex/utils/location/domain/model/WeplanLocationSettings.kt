package com.zalrobex.utils.location.domain.model

/** How old a location may be, in milliseconds, and still count as valid. */
interface WeplanLocationSettings {
    val maxElapsedTime: Long

    object Default : WeplanLocationSettings {
        /**
         * 60_000 ms, so a fix up to one minute old still counts.
         */
        override val maxElapsedTime: Long = 60_000
    }
}
