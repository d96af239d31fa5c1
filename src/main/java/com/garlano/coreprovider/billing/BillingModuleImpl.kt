package com.garlano.coreprovider.billing

import android.app.Activity
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResult
import com.garlano.coreprovider.billing.model.AppSkuPrice

/**
 * Both result types defer to the BillingResult check, so "service unavailable" is judged by a
 * single response code.
 */
private fun isServiceUnavailable(result: SkuDetailsResult): Boolean =
    isServiceUnavailable(result.billingResult)

private fun isServiceUnavailable(result: ProductDetailsResult): Boolean =
    isServiceUnavailable(result.billingResult)

private fun isServiceUnavailable(result: BillingResult): Boolean =
    result.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE

/**
 * Price is kept in micros, so 0.99 becomes 990000 alongside its currency code.
 */
private fun SkuDetails.toAppSkuPrice(): AppSkuPrice =
    AppSkuPrice(sku, priceAmountMicros, priceCurrencyCode)

/**
 * The one-time offer carries no product id of its own, so the sku is passed in.
 */
private fun ProductDetails.OneTimePurchaseOfferDetails.toAppSkuPrice(sku: String): AppSkuPrice =
    AppSkuPrice(sku, priceAmountMicros, priceCurrencyCode)

private fun Activity.showErrorToast(message: String) {
    // Toasts must be shown on the UI thread, so billing callbacks from other threads are posted
    // there.
    runOnUiThread {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
