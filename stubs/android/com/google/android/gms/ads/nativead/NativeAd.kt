// Stand-in for Google Mobile Ads' native ads (not served here): see GoogleMobileAds.kt.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.showPlaceholder

class NativeAd internal constructor() {
    fun destroy() {}

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

/** Shows the placeholder of the native ad it is given. */
class NativeAdView(context: Context) : FrameLayout(context) {
    /**
     * Clears children, unlike Google Mobile Ads.
     */
    fun setNativeAd(ad: NativeAd) = showPlaceholder(this, ViewGroup.LayoutParams.MATCH_PARENT)
}
