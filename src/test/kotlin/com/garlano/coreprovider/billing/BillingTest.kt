/*
 * Robolectric tests of the billing module against PlayStoreStandIn, whose recorded purchases and
 * availability each test sets. Purchases are signed in the test with a freshly made 2048-bit RSA
 * key, and its Base64 public half is given to modules built by module(). connect drives the main
 * looper until the module reports whether the user is pro. The tests cover the app's own
 * unconfigured module, signature and purchase-state checks, loss of the service, price formatting
 * and the premium screen.
 */
package com.garlano.coreprovider.billing

import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.PlayStoreStandIn
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.coreprovider.billing.utils.PriceFormatUtils
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.billing.BillingUseCase
import com.tordato.countryradios.screens.buypremium.BuyPremiumFragment
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test signs with its own key pair.
     */
    private val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    /**
     * NO_WRAP keeps the encoded key on one line, the form in which module() hands it to the
     * module.
     */
    private val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)

    @Before
    fun emptyStore() {
        // Each test starts with no recorded purchases and the service up, so an earlier test's
        // purchases or outage cannot carry over.
        PlayStoreStandIn.clearPurchases()
        PlayStoreStandIn.setServiceAvailable(true)
    }

    /**
     * With the default state 0 the module accepts the purchase; the second test's state 4 is one
     * it refuses.
     */
    private fun purchaseJson(state: Int = 0) = """{"orderId":"GPA.1","packageName":"com.tordato.countryradios",""" +
        """"productIds":["pro_upgrade"],"purchaseTime":1,"purchaseState":$state,"purchaseToken":"token-1","acknowledged":false}"""

    /**
     * SHA1withRSA over the exact JSON bytes; signing with a different key pair yields a signature
     * the module rejects.
     */
    private fun sign(data: String, key: KeyPair = keys) = Base64.encodeToString(
        Signature.getInstance("SHA1withRSA").run { initSign(key.private); update(data.toByteArray()); sign() }, Base64.NO_WRAP)

    /** A module as the Application builds it, with the test's key; the pro answer of its connection. */
    private fun connect(module: BillingModule): Boolean? {
        // Tries up to 100 rounds, each idling the main looper and then sleeping 20 ms, about two
        // seconds in all, since the answer may come from another thread. Null means no answer came
        // in time.
        var pro: Boolean? = null
        module.connect { pro = it }
        repeat(100) {
            ShadowLooper.idleMainLooper()
            if (pro != null) return pro
            Thread.sleep(20)
        }
        return pro
    }

    /**
     * The same factory the application uses, here with the test key and the single product
     * pro_upgrade.
     */
    private fun module() = BillingModule.getComponent(app, listOf("pro_upgrade"), publicKey)

    private fun resumedActivity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun `buying premium reaches the stand-in store, which sells nothing, so the user stays free`() {
        // The app's own module: its key setting is empty, so it never connects and no purchase is checked.
        val appModule = MyApplication.getInstance().billingModule
        // The toast shows that the app's module refuses the purchase before it reaches the store.
        BillingUseCase.triggerAppPurchase(appModule, resumedActivity(), "pro_upgrade")
        assertEquals("Billing client not initialized", ShadowToast.getTextOfLatestToast())
        assertTrue(AppSettingsManager.isFree())

        val module = module()
        var purchased = false
        module.addPurchaseListener(object : BillingModule.PurchaseListener {
            override fun onAppPurchased(appSkuPrice: AppSkuPrice?, restored: Boolean) { purchased = true }
        })
        // False, because the store holds no purchase and connecting therefore finds the user not
        // pro.
        assertEquals(false, connect(module))
        // The price is in micros: 1_990_000 stands for 1.99 USD.
        assertEquals(AppSkuPrice("pro_upgrade", 1_990_000, "USD"), runBlocking { module.getPriceData("pro_upgrade") })
        BillingUseCase.triggerAppPurchase(module, resumedActivity(), "pro_upgrade")
        // Gives the purchase flow about 400 ms; the listener must stay silent because no purchase
        // completes.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertFalse(purchased)
    }

    @Test
    fun `a purchase signed with the app's key makes the user pro, and the rules refuse the others`() {
        // A purchased item with a valid signature, so connect reports pro.
        PlayStoreStandIn.recordPurchase(purchaseJson(), sign(purchaseJson()))
        assertEquals(true, connect(module()))

        PlayStoreStandIn.clearPurchases()
        val otherKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        PlayStoreStandIn.recordPurchase(purchaseJson(), sign(purchaseJson(), otherKey))
        // The same JSON signed with another key fails verification, so the user is not pro.
        assertEquals(false, connect(module()))

        PlayStoreStandIn.clearPurchases()
        PlayStoreStandIn.recordPurchase(purchaseJson(state = 4), sign(purchaseJson(state = 4)))
        // The signature is correct, but state 4 is still refused.
        assertEquals(false, connect(module()))

        val module = module()
        connect(module)
        // With the service taken down after connecting, the price query returns null and the
        // purchase attempt shows the unavailable toast.
        PlayStoreStandIn.setServiceAvailable(false)
        assertNull(runBlocking { module.getPriceData("pro_upgrade") })
        BillingUseCase.triggerAppPurchase(module, resumedActivity(), "pro_upgrade")
        // Stops sleeping as soon as any toast appears, for at most 50 rounds of 20 ms.
        repeat(50) { ShadowLooper.idleMainLooper(); if (ShadowToast.getTextOfLatestToast() == null) Thread.sleep(20) }
        assertEquals("Billing service unavailable", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `prices format per currency and locale`() {
        // The micros are divided by 1_000_000, so 1_990_000 becomes 1.99, which is then formatted
        // with the locale's symbol and separators. A blank currency code gives the bare number.
        assertEquals("$1.99", PriceFormatUtils.format(1_990_000, "USD", Locale.US))
        // The German locale uses a decimal comma and puts a non-breaking space before the euro
        // sign.
        assertEquals("1,99\u00a0€", PriceFormatUtils.format(1_990_000, "EUR", Locale.GERMANY))
        assertEquals("1.99", PriceFormatUtils.format(1_990_000, "", Locale.US))
    }

    @Test
    fun `the buy-premium screen shows the price, or the error where there is none`() {
        val activity = resumedActivity()
        val fragment = BuyPremiumFragment()
        fragment.show(activity.supportFragmentManager, "premium")
        activity.supportFragmentManager.executePendingTransactions()
        val root = fragment.requireView()
        // Waits up to about two seconds for the error view to become visible.
        repeat(100) { ShadowLooper.idleMainLooper(); if (root.findViewById<View>(R.id.tv_error_message).visibility != View.VISIBLE) Thread.sleep(20) }
        // The app's module has no key, so no price comes.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tv_error_message).visibility)
        // While there is no price, the buy card is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.cv_buy_app).visibility)

        // Passing a success result straight in shows the buy card and the price formatted for the
        // default locale.
        fragment.processResult(AppAsyncRequest.Success(AppSkuPrice("pro_upgrade", 1_990_000, "USD")))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.cv_buy_app).visibility)
        assertEquals(PriceFormatUtils.format(1_990_000, "USD", Locale.getDefault()),
            root.findViewById<TextView>(R.id.tv_formatted_price).text.toString())
    }
}
