/*
 * Loads the "pro_upgrade" price from BillingModule on an IO coroutine and publishes it as
 * read-only LiveData, posting Loading first and then Success or Failed. Each instance loads once
 * from init; Factory supplies the billing module.
 */
package com.tordato.countryradios.screens.buypremium

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.coreprovider.billing.BillingModule
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BuyPremiumViewModel(
    private val billing: BillingModule
) : ViewModel() {

    private var _priceData = MutableLiveData<AppAsyncRequest<Any>>()

    /**
     * _priceData is declared above, so it is already set when the coroutine posts to it.
     */
    init {
        loadPriceData()
    }

    val priceData: LiveData<AppAsyncRequest<Any>> = _priceData.readOnly

    fun loadPriceData() {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is needed off the main thread; an unsent value is replaced by a later
            // post.
            _priceData.postValue(AppAsyncRequest.Loading)
            try {
                val data = billing.getPriceData("pro_upgrade")
                val result = when {
                    data == null -> AppAsyncRequest.Failed("getPriceData() returned null")
                    else -> {
                        // Only a non-null result waits one second; null fails at once.
                        delay(1000)
                        AppAsyncRequest.Success(data)
                    }
                }
                _priceData.postValue(result)
            } catch (throwable: Throwable) {
                // Any exception is reported and posted as Failed.
                FirebaseCrashlytics.getInstance().recordException(throwable)
                _priceData.postValue(AppAsyncRequest.Failed(throwable))
            }
        }
    }

    class Factory(
        val billing: BillingModule
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always builds BuyPremiumViewModel.
            return BuyPremiumViewModel(billing) as T
        }
    }
}
