/*
 * Converts Google Mobile Ads AdValue objects into the app's PaidAdValue domain type, copying
 * micros and currency unchanged and taking the precision from adValuePrecision, which maps the SDK
 * constant onto the domain Precision enum. A separate helper gives the precision as a text label.
 */
package com.google.android.gms.ads

import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.google.android.gms.ads.AdValue.PrecisionType
import timber.log.Timber

fun AdValue.toDomain(): PaidAdValue {
    return PaidAdValue(
        valueMicros = valueMicros,
        currencyCode = currencyCode,
        precision = adValuePrecision
    )
}

val AdValue.adValuePrecision: PaidAdValue.Precision
    get() {
        return when (precisionType) {
            PrecisionType.UNKNOWN -> PaidAdValue.Precision.UNKNOWN
            PrecisionType.ESTIMATED -> PaidAdValue.Precision.ESTIMATED
            PrecisionType.PUBLISHER_PROVIDED -> PaidAdValue.Precision.PUBLISHER_PROVIDED
            PrecisionType.PRECISE -> PaidAdValue.Precision.PRECISE
            else -> {
                // Any precision constant outside the four known ones logs a warning and maps to
                // UNKNOWN instead of failing.
                Timber.w("Precision type not recognized, defaulting to UNKNOWN")
                PaidAdValue.Precision.UNKNOWN
            }
        }
    }

/**
 * Returns the constant's name as text, but an unrecognized value yields "ELSE", not "UNKNOWN".
 */
fun AdValue.getPrecisionTypeString(): String {
    return when (precisionType) {
        PrecisionType.UNKNOWN -> "UNKNOWN"
        PrecisionType.ESTIMATED -> "ESTIMATED"
        PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
        PrecisionType.PRECISE -> "PRECISE"
        else -> "ELSE"
    }
}
