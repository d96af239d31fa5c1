/*
 * Wraps the Play Billing client to connect, find out whether the user owns any unlock product,
 * launch purchase flows and cache prices. connect builds a new client and coroutine scope. Once
 * setup succeeds, ownership is checked in current purchases and then in full purchase history, and
 * the result goes to the InitListener. Purchases finished in the flow arrive at
 * onPurchaseFinished, are checked against the public key, acknowledged and reported to the
 * purchase listeners. Prices seen during lookups or purchase launches are cached by product id.
 * Most methods need connect to have run first, because billingClient is lateinit.
 */
package com.garlano.coreprovider.billing

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.coreprovider.billing.model.PurchasesDebugData
import com.garlano.coreprovider.billing.security.Security
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

private fun SkuDetailsResult.isServiceUnavailable(): Boolean =
    billingResult.isServiceUnavailable()

private fun ProductDetailsResult.isServiceUnavailable(): Boolean =
    billingResult.isServiceUnavailable()

/**
 * Only SERVICE_UNAVAILABLE counts here. Other failure codes go on to the details-list checks,
 * where a null or empty list is handled as a missing product.
 */
private fun BillingResult.isServiceUnavailable(): Boolean =
    responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE

/**
 * priceAmountMicros is in millionths of the currency unit, for example 1990000 for a price of
 * 1.99.
 */
private fun SkuDetails.toAppSkuPrice(): AppSkuPrice =
    AppSkuPrice(sku, priceAmountMicros, priceCurrencyCode)

/**
 * The product id is passed in because the offer details do not carry it. The amount stays in
 * micros, like the SkuDetails variant.
 */
private fun ProductDetails.OneTimePurchaseOfferDetails.toAppSkuPrice(sku: String): AppSkuPrice =
    AppSkuPrice(sku, priceAmountMicros, priceCurrencyCode)

/**
 * Posting to the UI thread lets the coroutines on Dispatchers.Default show a toast, since Toast
 * must be shown from the main thread.
 */
private fun showErrorToast(activity: Activity, message: String) {
    activity.runOnUiThread {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Helper class for the InAppBilling service.
 */
internal class BillingModuleImpl(
        private val context: Application,
        skusForAppUnlock: List<String>,
        private val base64PublicKey: String
) : BillingModule() {
    companion object {
        /**
         * Feature type probed to choose between the product details API and the deprecated SKU details API.
         */
        private const val BILLING_VERSION_FEATURE_TYPE = "fff"
    }

    private lateinit var billingClient: BillingClient
    /**
     * Kept as a set for the contains checks in the ownership queries. Duplicate ids in the given
     * list collapse into one entry.
     */
    private val skusForAppUnlock = skusForAppUnlock.toSet()
    /**
     * A concurrent map, because purchase-flow coroutines write to it on Dispatchers.Default while
     * getPriceData callers read it. Entries are never removed, so a cached price lasts as long as
     * this object, across reconnects.
     */
    private var skuPrices = ConcurrentHashMap<String, AppSkuPrice>()
    /**
     * Set by connect and called only from checkAndNotifyProUser. A later connect replaces it.
     */
    private var initListener: InitListener? = null
    /**
     * Owns the coroutines for one connection. SupervisorJob keeps one failed child from cancelling
     * the others. While this is null, the launch and async calls below are skipped through the
     * safe call.
     */
    private var connectionScope: CoroutineScope? = null

    /**
     * The isInitialized check stops the lateinit property from being read before the first
     * connect.
     */
    override fun isInitialized() = ::billingClient.isInitialized && billingClient.isReady

    override fun connect(listener: InitListener?) {
        // With a blank key, connect does nothing: no client is built and the listener is never
        // called.
        if (base64PublicKey.isNotBlank()) {

            // Cancels the coroutines from the previous connection before the client reference is
            // replaced.
            connectionScope?.cancel("Creating new billing connection")
            connectionScope = CoroutineScope(SupervisorJob())

            val billingClient = BillingClient.newBuilder(context)
                    .setListener(onPurchaseFinished)
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                    )
                    .build()

            this.billingClient = billingClient
            Timber.d("Initializing billing client...")
            // The listener is stored before startConnection, so it is already in place when
            // onBillingInitialized runs.
            initListener = listener
            // Asynchronous. The setup result arrives at onBillingInitialized.
            billingClient.startConnection(onBillingInitialized)
        }
    }

    override fun disconnect() {
        // Calling disconnect before any connect only clears the scope.
        if (::billingClient.isInitialized) {
            Timber.d("Ending connection...")
            billingClient.endConnection()
        }
        // After this, purchase launches and uncached price lookups do nothing until connect runs
        // again.
        connectionScope?.cancel("Billing was disconnected manually")
        connectionScope = null
    }

    override fun purchaseInApp(activity: FragmentActivity, sku: String) {
        // Without a client, the user gets a toast instead of an exception.
        if (!::billingClient.isInitialized) {
            return showErrorToast(activity, "Billing client not initialized")
        }

        Timber.d("Launching billing flow... for activity => ${activity.componentName}")

        // The response code picks the purchase path. OK uses the product-details flow, and
        // FEATURE_NOT_SUPPORTED uses the SKU-details flow. Any other code is only logged, and no
        // flow is launched.
        val featureResponse = billingClient.isFeatureSupported(BILLING_VERSION_FEATURE_TYPE)
        when (featureResponse.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                Timber.d("Using deprecated billing API")
                deprecatedPurchaseInApp(activity, sku)
            }
            BillingClient.BillingResponseCode.OK -> {
                Timber.d("Using new billing API")
                versionFivePurchaseInApp(activity, sku)
            }
            else -> Timber.d("Unable to launch purchase: ${featureResponse.debugMessage}")
        }
    }

    override suspend fun getPriceData(sku: String): AppSkuPrice? {
        // A cache hit returns without any billing call, so the price stays as it was first seen.
        val cachedSkuPrice = skuPrices[sku]
        if (cachedSkuPrice != null) {
            return cachedSkuPrice
        }

        val productDetails = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(listOf(productDetails))
                        .build()

        // Runs on the connection scope. If there is no scope (never connected, or disconnected),
        // the async is skipped and the result is null. await suspends the caller until the query
        // ends, and it throws CancellationException if the scope is cancelled meanwhile.
        val price = connectionScope?.async(Dispatchers.Default) {
            val result = billingClient.queryProductDetails(queryProductDetailsParams)
            // An unavailable service gives null, which is not cached, so the next call queries
            // again.
            if (result.isServiceUnavailable()) return@async null

            // Only one product was requested, so the first entry is the only one of interest.
            val productDetails = result.productDetailsList?.firstOrNull()
            if (productDetails != null) {
                // We don't process subscriptions or product lists at the moment
                productDetails.oneTimePurchaseOfferDetails
                        ?.toAppSkuPrice(sku)
            } else {
                Timber.e("SKU $sku doesn't exist, ignoring purchase")
                null
            }
        }?.await()

        // Only successful lookups are stored, so a missing or failed price is retried on the next
        // call.
        if (price != null) {
            skuPrices[sku] = price
        }

        return price
    }

    /**
     * Requires connect to have built the client. The two queries run one after the other, and
     * their response codes are not checked here; PurchasesDebugData judges them.
     */
    override suspend fun getPurchasesDebugData(): PurchasesDebugData {
        val queryPurchasesResult = billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        )

        val queryPurchaseHistoryResult = billingClient.queryPurchaseHistory(
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        )

        return PurchasesDebugData(queryPurchasesResult, queryPurchaseHistoryResult)
    }

    /**
     * Handle a result from in-app billing. This will get called when the purchase completes and
     * it can be used to determine if the purchase was successful.
     */
    private val onPurchaseFinished = object : PurchasesUpdatedListener {
        // OK passes each purchase to handlePurchase, and a null list does nothing.
        // ITEM_ALREADY_OWNED tells the listeners that the app is owned, with no price. All other
        // codes are only logged.
        override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
                when (result.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        purchases?.forEach(::handlePurchase)
                    }
                    BillingClient.BillingResponseCode.USER_CANCELED -> {
                        Timber.i("onPurchasesUpdated() - user cancelled the purchase flow, ignoring event")
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        Timber.e("onPurchasesUpdated() - error with selected payment method")
                    }
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                        Timber.e("onPurchasesUpdated() - item is not available for purchase")
                    }
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        Timber.w("onPurchasesUpdated() - item already owned")
                        // The result carries no purchase here, so no cached price can be looked up
                        // and null is sent with restored set to true.
                        notifyAppPurchased(null, true)
                    }
                    else -> {
                        Timber.w("onPurchasesUpdated() got unknown resultCode: ${result.responseCode}")
                    }
                }.also { Timber.d("onPurchasesUpdated() finished executing") }
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private fun verifyPurchaseLocally(purchase: Purchase): Boolean {
        // An IOException counts as a failed verification. Other exceptions from Security propagate
        // to the caller.
        val isVerified = try {
            Timber.d("Verifying purchase...")
            Security.verifyPurchase(base64PublicKey, purchase.originalJson, purchase.signature)
        } catch (e: IOException) {
            Timber.e("Got an exception trying to validate a purchase: $e")
            false
        }
        if (!isVerified) {
            Timber.i("Got a purchase: $purchase but signature is bad. Skipping...")
            return false
        }

        Timber.d("Got a verified purchase: $purchase")
        return true
    }

    private val onBillingInitialized = object : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    Timber.d("Billing setup SUCCESS. Querying inventory...")
                    // The ownership check runs off the main thread on the connection scope. When
                    // setup fails, the branch below only logs, so the InitListener is never
                    // called.
                    connectionScope?.launch(Dispatchers.Default) {
                        checkAndNotifyProUser()
                    }
                }
                else -> Timber.e("Billing setup FAILED (responseCode=${result.responseCode}): ${result.debugMessage}")
            }
        }

        // Only logs. Nothing here reconnects, so restoring the connection takes another connect
        // call.
        override fun onBillingServiceDisconnected() {
            Timber.w("Billing service DISCONNECTED.")
        }
    }

    /**
     * Re-checks the owned purchases and notifies the init listener.
     */
    fun verifyPendingTransactions(activity: FragmentActivity) {
        // Same guard as purchaseInApp. The activity is used only for this toast.
        if (!::billingClient.isInitialized) {
            return showErrorToast(activity, "Billing client not initialized")
        }

        // Runs in GlobalScope rather than connectionScope, so disconnect does not cancel this
        // check.
        GlobalScope.launch {
            checkAndNotifyProUser()
        }
    }

    /**
     * FLAG_DEBUGGABLE is a bit in applicationInfo.flags, so a non-zero masked value means a
     * debuggable build.
     */
    private fun Application.isDebuggable() =
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * A failed recent query returns without notifying anyone. A recent unlock gives true without
     * querying history. Otherwise history decides, and a null from history also means no callback.
     * For example, recent false with history true calls onInit(true).
     */
    private suspend fun checkAndNotifyProUser() {
        val isRecentProUser = queryRecentlyPurchasedItems() ?: return

        // If not in cache we need to look it up in the full history
        val isProUser = if (isRecentProUser) true else queryPurchasedItemsFromFullHistory()
        isProUser?.let {
            initListener?.onInit(it)
        }
    }

    private suspend fun queryRecentlyPurchasedItems(): Boolean? {
        val queryStartNano = System.nanoTime()

        val queryPurchasesResult = billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        )

        // The nanosecond difference divided by one million gives milliseconds as a double, for
        // example 2500000 ns becomes 2.5 ms.
        val queryTimeMs = (System.nanoTime() - queryStartNano) / 1000000.0
        Timber.i("Init querying purchases (RECENT) elapsed time: $queryTimeMs ms")

        // Returning null makes checkAndNotifyProUser stop without calling the InitListener.
        if (queryPurchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.w("Billing client was null or result code (${queryPurchasesResult.billingResult.responseCode}) was bad - quitting")
            return null
        }

        Timber.d("Query recent inventory SUCCESS")

        // Pending purchases are dropped, then any purchase with a bad signature. The remaining
        // product ids are flattened and matched against the unlock set. For example, a verified
        // purchase of products [x, y] with y in the set gives true.
        return queryPurchasesResult.purchasesList
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .filter { verifyPurchaseLocally(it) }
                .flatMap { it.products }
                .any { skusForAppUnlock.contains(it) }
    }

    private suspend fun queryPurchasedItemsFromFullHistory(): Boolean? {
        // Debuggable builds skip the full history lookup
        val isDebuggable = context.isDebuggable()

        // Debuggable builds report false here, so they rely on current purchases alone.
        if (isDebuggable) {
            return false
        }

        val queryStartNano = System.nanoTime()

        val inAppPurchaseHistoryRecordList = billingClient.queryPurchaseHistory(
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        )

        val queryTimeMs = (System.nanoTime() - queryStartNano) / 1000000.0
        Timber.i("Init querying purchases (FULL_HISTORY) elapsed time: $queryTimeMs ms")

        if (inAppPurchaseHistoryRecordList.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.w("Billing client was null or result code (${inAppPurchaseHistoryRecordList.billingResult.responseCode}) was bad - quitting")
            return null
        }

        Timber.d("Query full inventory SUCCESS")

        // The history record list may be null
        if (inAppPurchaseHistoryRecordList.purchaseHistoryRecordList == null) {
            Timber.w("Purchase history record was null - quitting")
            return null
        }

        // History records carry no purchase state, so only the signature decides whether a record
        // counts.
        return inAppPurchaseHistoryRecordList.purchaseHistoryRecordList!!
                .filter { isSignatureValid(it.originalJson, it.signature) }
                .flatMap { it.products }
                .any { skusForAppUnlock.contains(it) }
    }

    /**
     * Same check as verifyPurchaseLocally, but used for history records and without logging the
     * record.
     */
    private fun isSignatureValid(originalJson: String, signature: String): Boolean {
        return try {
            Security.verifyPurchase(base64PublicKey, originalJson, signature)
        } catch (e: IOException) {
            Timber.e("Got an exception trying to validate a purchase history record: $e")
            false
        }
    }

    private suspend fun removeTestPurchases() {
        val queryPurchasesResult = billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        )

        when {
            queryPurchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK -> {
                Timber.w("Billing client was null or result code (${queryPurchasesResult.billingResult.responseCode}) was bad - quitting")
            }
            else -> {
                Timber.d("Query inventory SUCCESS")

                queryPurchasesResult.purchasesList
                        .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                        .forEach(::removePurchase)
                initListener?.onInit(false)
            }
        }
    }

    private fun removePurchase(purchase: Purchase) {
        val consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            Timber.d("Consumed old in-app => $billingResult")
        }
    }

    private fun deprecatedPurchaseInApp(activity: FragmentActivity, sku: String) {
        val params = SkuDetailsParams
                .newBuilder()
                .setSkusList(listOf(sku))
                // Retrieving a value for `@BillingClient.SkuType.INAPP' or `@BillingClient.SkuType.SUBS'.
                .setType(BillingClient.ProductType.INAPP)
                .build()

        // Runs on the connection scope. Without a scope, nothing happens and no toast is shown.
        connectionScope?.launch(Dispatchers.Default) {
            val skuDetailsResult = billingClient.querySkuDetails(params)
            if (skuDetailsResult.isServiceUnavailable()) {
                showErrorToast(activity, "Billing service unavailable")
                return@launch
            }

            val skuDetails = skuDetailsResult.skuDetailsList?.firstOrNull()
            if (skuDetails != null) {
                // The flow is launched only if the activity is still resumed when the query
                // returns; otherwise the request is dropped without a message.
                if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    // Cached before launching so that handlePurchase can find the price by product
                    // id when the purchase finishes.
                    skuPrices[sku] = skuDetails.toAppSkuPrice()

                    val purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()

                    billingClient.launchBillingFlow(activity, purchaseParams)
                }
            } else {
                Timber.e("SKU $sku doesn't exist, ignoring purchase")
            }
        }
    }

    private fun versionFivePurchaseInApp(activity: FragmentActivity, sku: String) {
        val productDetails = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        val params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(listOf(productDetails))
                        .build()

        // Same pattern as the SKU path: without a connection scope, nothing is launched.
        connectionScope?.launch(Dispatchers.Default) {
            val productDetailsResult = billingClient.queryProductDetails(params)
            if (productDetailsResult.isServiceUnavailable()) {
                showErrorToast(activity, "Billing service unavailable")
                return@launch
            }

            val productDetails = productDetailsResult.productDetailsList?.firstOrNull()
            if (productDetails != null) {
                // As in the SKU path, a flow is launched only for an activity that is still
                // resumed.
                if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    // We don't process subscriptions or product lists at the moment
                    productDetails.oneTimePurchaseOfferDetails?.let {
                        skuPrices[sku] = it.toAppSkuPrice(sku)
                    }

                    val productDetailsParamsList =
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                // productDetails retrieved via queryProductDetails()
                                .setProductDetails(productDetails)
                                .build()
                        )


                    val billingFlowParams =
                            BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build()

                    billingClient.launchBillingFlow(activity, billingFlowParams)
                }
            } else {
                Timber.e("SKU $sku doesn't exist, ignoring purchase")
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // Already-acknowledged purchases are skipped, so listeners are not told again
                // about a purchase that was already handled.
                if (!purchase.isAcknowledged) {
                    if (verifyPurchaseLocally(purchase)) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        // The acknowledgement result is ignored, and listeners are notified
                        // without waiting for it.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) {}
                        // The price is looked up by the first product id. It is null when no price
                        // was cached for it, and restored is false because the purchase is new.
                        notifyAppPurchased(skuPrices[purchase.products.firstOrNull()], false)
                    }
                }
            }
            // Pending purchases are only logged. States other than PURCHASED and PENDING fall
            // through with no action.
            Purchase.PurchaseState.PENDING -> {
                Timber.i("PENDING purchase with sku=${purchase.products.joinToString()}")
            }
        }
    }

    private fun notifyAppPurchased(price: AppSkuPrice?, alreadyOwned: Boolean) {
        // The alreadyOwned flag is passed as the listener's restored argument.
        getPurchaseListeners().forEach { it.onAppPurchased(price, alreadyOwned) }
    }
}
