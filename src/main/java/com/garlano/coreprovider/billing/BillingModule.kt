/*
 * Defines the billing entry point that callers get from getComponent, which returns the Play
 * Billing backed implementation built from the unlock product ids and public key. Subclasses
 * provide connection, purchase and price lookup. The base class keeps the purchase listeners that
 * the implementation calls when a purchase completes or an item is already owned.
 */
package com.garlano.coreprovider.billing

import android.app.Application

import androidx.fragment.app.FragmentActivity

import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.coreprovider.billing.model.PurchasesDebugData

abstract class BillingModule {
    companion object {
        @JvmStatic
        fun getComponent(
            application: Application,
            skusForAppUnlock: List<String>,
            base64PublicKey: String
        ): BillingModule {
            return BillingModuleImpl(application, skusForAppUnlock, base64PublicKey)
        }
    }

    fun interface InitListener {
        fun onInit(success: Boolean)
    }

    interface PurchaseListener {
        fun onAppPurchased(appSkuPrice: AppSkuPrice?, restored: Boolean)
    }

    abstract fun connect(listener: InitListener?)

    abstract fun disconnect()

    abstract fun purchaseInApp(activity: FragmentActivity, inAppSku: String)

    abstract suspend fun getPriceData(appSku: String): AppSkuPrice?

    abstract fun isInitialized(): Boolean

    abstract suspend fun getPurchasesDebugData(): PurchasesDebugData?

    private val purchaseListenerList = mutableListOf<PurchaseListener>()

    /**
     * Returns the backing list itself, typed as read-only, so callers see listeners added or
     * removed later.
     */
    fun getPurchaseListeners(): List<PurchaseListener> {
        return purchaseListenerList
    }

    /**
     * The equality check means registering the same listener twice still gives one callback per
     * purchase event.
     */
    fun addPurchaseListener(listener: PurchaseListener) {
        if (!purchaseListenerList.contains(listener)) {
            this.purchaseListenerList.add(listener)
        }
    }

    fun removePurchaseListener(listener: PurchaseListener) {
        this.purchaseListenerList.remove(listener)
    }
}
