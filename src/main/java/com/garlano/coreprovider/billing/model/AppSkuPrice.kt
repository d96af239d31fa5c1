package com.garlano.coreprovider.billing.model

/** The price of a product in micros (0.99 is 990000) with its ISO currency code. */
data class AppSkuPrice(val sku: String, val priceMicros: Long, val currencyCode: String)
