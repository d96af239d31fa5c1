package com.tordato.countryradios.billing

import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.BillingModule

object BillingUseCase {
    /** Starts the purchase flow of [sku]; the billing module's purchase listeners hear the outcome. */
    fun triggerAppPurchase(billingModule: BillingModule, activity: FragmentActivity, sku: String) =
        billingModule.purchaseInApp(activity, sku)
}
