/*
 * Shows a dialog offering the "pro_upgrade" purchase. The view model starts loading the price when
 * it is first read. The fragment observes priceData and switches between loading, error and ready
 * states, filling both price labels on success. Tapping the buy card dismisses the dialog and
 * starts the purchase through BillingUseCase.
 */
package com.tordato.countryradios.screens.buypremium

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.garlano.android.showToastOnMainThread
import com.garlano.coreprovider.ads.notgdpr.PrivacyPolicy
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.coreprovider.billing.utils.PriceFormatUtils
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.billing.BillingUseCase
import com.tordato.countryradios.databinding.CrFragmentBuyPremiumBinding
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class BuyPremiumFragment : DialogFragment() {

    private val billingModule: BillingModule by lazy {
        MyApplication.instance.billingModule
    }
    /**
     * The factory hands over the same billingModule; reading viewModel in onViewCreated creates
     * it, and its init starts the price load.
     */
    val viewModel: BuyPremiumViewModel by viewModels {
        BuyPremiumViewModel.Factory(
            billingModule
        )
    }

    private var binding: CrFragmentBuyPremiumBinding? = null

    override fun getTheme(): Int = R.style.BuyPremiumDialogStyle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = CrFragmentBuyPremiumBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initActions(binding!!)
        // The observer follows the view lifecycle, so it stops when the view is destroyed and gets
        // the latest state when it starts.
        viewModel.priceData.observe(viewLifecycleOwner) { result -> processResult(result!!) }
    }

    fun initActions(binding: CrFragmentBuyPremiumBinding) {
        // getAndSet makes sure the dialog is dismissed only once
        val trapCloseDialog = AtomicBoolean(true)
        // Shared by the close button and the buy card, so once either has dismissed the dialog,
        // later taps on both skip dismiss.
        val closeDialog = {
            if (trapCloseDialog.getAndSet(false)) {
                dismiss()
            }
        }

        with(binding) {
            btnClose.setOnClickListener { closeDialog() }

            cvBuyApp.setOnClickListener {
                closeDialog()
                // The purchase still starts on every tap; only the dismiss is guarded.
                buyApp()
            }

            // OR-ing keeps the existing paint flags and adds the underline.
            btnPrivacyPolicy.paintFlags = btnPrivacyPolicy.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            btnPrivacyPolicy.setOnClickListener {
               PrivacyPolicy.showScreen(requireActivity())
            }
            btnTermsConditions.paintFlags = btnTermsConditions.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            btnTermsConditions.setOnClickListener {
                PrivacyPolicy.showTermsOfServiceScreen(requireActivity())
            }
        }
    }

    fun buyApp() {
        // Uses the same product id that BuyPremiumViewModel loads the price for.
        BillingUseCase.triggerAppPurchase(billingModule, requireActivity(), "pro_upgrade")
    }

    /**
     * Loading is matched by equality and the other states by type; any other state leaves the
     * views as they are.
     */
    fun processResult(result: AppAsyncRequest<*>) {
        val binding = binding ?: return
        if (result == AppAsyncRequest.Loading) {
            binding.pbLoading.visibility = View.VISIBLE
            binding.tvErrorMessage.visibility = View.GONE
            binding.cvBuyApp.visibility = View.INVISIBLE
            binding.flBuyAppBackground.visibility = View.INVISIBLE
        } else if (result is AppAsyncRequest.Failed<*>) {
            binding.pbLoading.visibility = View.INVISIBLE
            binding.tvErrorMessage.visibility = View.VISIBLE
            binding.cvBuyApp.visibility = View.INVISIBLE
            binding.flBuyAppBackground.visibility = View.INVISIBLE
            showToastOnMainThread("Error showing price data")
        } else if (result is AppAsyncRequest.Success<*>) {
            val locale = Locale.getDefault()
            val discountedPrice = PriceFormatUtils.format(result.data as AppSkuPrice, locale)
            val nonDiscountedPrice = calculateNonDiscountedPrice(result.data as AppSkuPrice, locale)
            binding.pbLoading.visibility = View.INVISIBLE
            binding.tvErrorMessage.visibility = View.GONE
            binding.tvFormattedPrice.text = discountedPrice
            binding.tvFormattedPriceWithoutDiscount.text = nonDiscountedPrice
            binding.cvBuyApp.visibility = View.VISIBLE
            binding.flBuyAppBackground.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the higher comparison price with integer steps, e.g. priceMicros 1_990_000 → /40 =
     * 49_750 → ×100 = 4_975_000 → /1_000_000 = 4 → ×1_000_000 = 4_000_000 → +790_000 = 4_790_000,
     * shown as 4.79 in the SKU's currency; the fraction is dropped before .79 is added.
     */
    fun calculateNonDiscountedPrice(price: AppSkuPrice, locale: Locale): String {
        val nonDiscountedPrice = ((price.priceMicros / 40 * 100) / 1_000_000) * 1_000_000 + 790_000
        return PriceFormatUtils.format(nonDiscountedPrice, price.currencyCode, locale)
    }
}
