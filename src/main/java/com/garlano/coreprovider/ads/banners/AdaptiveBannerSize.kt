package com.garlano.coreprovider.ads.banners

import android.app.Activity
import com.google.android.gms.ads.AdSize

/** The adaptive banner size for the full width of the screen. */
fun getAdaptiveBannerSize(activity: Activity): AdSize {
    val metrics = activity.resources.displayMetrics
    // Pixels are converted to dp: 1080 px at density 2.625 gives 411 dp, because toInt truncates.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (metrics.widthPixels / metrics.density).toInt())
}
