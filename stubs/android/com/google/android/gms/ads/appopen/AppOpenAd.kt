// Stand-in for Google Mobile Ads' app-open ad (not served here): see GoogleMobileAds.kt.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.deliver

class AppOpenAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) = AdActivity.show(activity, fullScreenContentCallback)

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        /**
         * Any non-blank unit id loads here; Google Mobile Ads fetches the ad and may fail for no
         * fill.
         */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) =
            deliver(adUnitId, callback::onAdFailedToLoad) { callback.onAdLoaded(AppOpenAd()) }
    }
}
