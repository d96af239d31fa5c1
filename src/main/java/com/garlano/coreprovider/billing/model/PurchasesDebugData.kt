/*
 * Pairs a current-purchases result with a purchase-history result, so mismatches can be reported
 * and both can be printed as text. shouldReportToCrashlytics needs both results to be OK and a
 * non-null history list. It then flags the case where exactly one of the two sources contains an
 * unlock product. toDebugMessage prints both lists, with placeholders for empty or null ones.
 */
package com.garlano.coreprovider.billing.model

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchaseHistoryResult
import com.android.billingclient.api.PurchasesResult

data class PurchasesDebugData(
    val currentPurchases: PurchasesResult,
    val historyResult: PurchaseHistoryResult
) {

    /**
     * Returns if the result is successful and there is a difference between [currentPurchases] and [historyResult]
     */
    fun shouldReportToCrashlytics(appUnlockSkus: List<String>): Boolean {
        if (currentPurchases.billingResult?.responseCode != BillingClient.BillingResponseCode.OK) {
            return false
        }

        if (historyResult.billingResult?.responseCode != BillingClient.BillingResponseCode.OK) {
            return false
        }

        // A null history list means there is nothing to compare, so nothing is reported.
        val purchaseHistoryRecordList = historyResult.purchaseHistoryRecordList ?: return false

        val hasUnlockPurchase =
            currentPurchases.purchasesList.any { it.products.any { product -> product in appUnlockSkus } }
        val hasHistoryUnlockPurchase =
            purchaseHistoryRecordList.any { it.products.any { product -> product in appUnlockSkus } }

        // With no unlock product in either source, nothing is reported.
        if (!hasUnlockPurchase && !hasHistoryUnlockPurchase) {
            return false
        }

        // True only on a mismatch. For example, an unlock in current purchases but not in history
        // gives true, while an unlock in both gives false.
        return hasUnlockPurchase != hasHistoryUnlockPurchase
    }

    fun toDebugMessage(): String {
        val currentPurchasesProducts = currentPurchases.purchasesList
            .joinToString()
            .ifBlank { "<EMPTY>" }

        // A null list prints as <NULL>. An empty list joins to a blank string and prints as
        // <EMPTY>.
        val historyPurchasesProducts = historyResult.purchaseHistoryRecordList
            ?.joinToString()
            ?.ifBlank { "<EMPTY>" } ?: "<NULL>"

        return "PurchasesDebugData(" +
                "current=(${currentPurchasesProducts})," +
                "hist=(${historyPurchasesProducts}))"
    }
}
