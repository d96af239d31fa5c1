// Stand-in for Play Billing (billing-ktx 7.x, not served here): the suspending queries and their
// results, answered from the stand-in store. The history holds completed purchases, not pending ones.
package com.android.billingclient.api

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    connectionResult().let { result ->
        ProductDetailsResult(result, if (result.responseCode != BillingClient.BillingResponseCode.OK) null
        else BillingClient.sold(params.products.map { it.productId }).map {
            ProductDetails(it, ProductDetails.OneTimePurchaseOfferDetails(PlayStoreStandIn.PRICE_MICROS, PlayStoreStandIn.CURRENCY))
        })
    }

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    connectionResult().let { result ->
        SkuDetailsResult(result, if (result.responseCode != BillingClient.BillingResponseCode.OK) null
        else BillingClient.sold(params.skus).map { SkuDetails(it, PlayStoreStandIn.PRICE_MICROS, PlayStoreStandIn.CURRENCY) })
    }

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    connectionResult().let { PurchasesResult(it, if (it.responseCode == BillingClient.BillingResponseCode.OK) PlayStoreStandIn.purchases() else emptyList()) }

suspend fun BillingClient.queryPurchaseHistory(params: QueryPurchaseHistoryParams): PurchaseHistoryResult =
    connectionResult().let { result ->
        PurchaseHistoryResult(result, if (result.responseCode != BillingClient.BillingResponseCode.OK) null
        else PlayStoreStandIn.purchases().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.map(::PurchaseHistoryRecord))
    }
