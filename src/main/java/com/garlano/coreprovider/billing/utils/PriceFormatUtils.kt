package com.garlano.coreprovider.billing.utils

import com.garlano.coreprovider.billing.model.AppSkuPrice
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Internal utils to format a price in micros into a [String] depending on the currency code.
 */
internal object PriceFormatUtils {

    fun format(micros: Long, currencyCode: String, locale: Locale): String {
        // Scale 6 turns micros into units exactly, e.g. 1990000 micros becomes 1.990000 with no
        // floating point rounding.
        val value = BigDecimal.valueOf(micros, 6)
        val format = if (currencyCode.isBlank()) {
            // When the currencyCode is blank, use a "number format" with two decimals
            NumberFormat.getNumberInstance(locale).apply {
                minimumFractionDigits = 2
                maximumFractionDigits = 2
            }
        } else {
            // Else we will get the results with currency.
            NumberFormat.getCurrencyInstance(locale).apply {
                // Currency.getInstance throws for a code that is not a valid ISO 4217 code, so
                // only blank codes avoid it.
                currency = Currency.getInstance(currencyCode)
            }
        }

        val currency = format.currency
        try {
            // A numeric code of 0 marks a currency with no ISO numeric code; only those get the
            // symbol forced in front, with a space.
            if (currency != null && currency.numericCode == 0) {
                // Currencies without an ISO numeric code get their symbol as an explicit prefix
                val s = currency.symbol
                (format as DecimalFormat).apply {
                    positivePrefix = "$s "
                    positiveSuffix = ""

                    negativePrefix = "$s -"
                    negativeSuffix = ""
                }
            }
        } catch (t: Throwable) {
            // Keep the default pattern if the format cannot be adjusted
        }

        return format.format(value)
    }

    fun format(price: AppSkuPrice, locale: Locale) = format(price.priceMicros, price.currencyCode, locale)

}
