/*
 * Loads one native ad into this frame and frees it on destroy. A small state machine guards the
 * asynchronous load: startLoading sets LOADING, the loader's ad callback sets LOADED and adds the
 * ad's view, and a failure goes back to IDLE so canReload allows another try. onDestroy sets
 * DESTROYED, so an ad that arrives later is dropped.
 */
package com.garlano.ituner.ad.natives

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.garlano.ituner.ad.AdManager
import com.garlano.itunerlib.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/** A native ad that loads itself into this view once a list shows it. */
class AdvancedNativeAd(context: Context) : FrameLayout(context) {
    private enum class State { IDLE, LOADING, LOADED, DESTROYED }

    private var state = State.IDLE
    private var nativeAd: NativeAd? = null

    /** Only before the first load or after a failed one. */
    fun canReload(): Boolean = state == State.IDLE

    fun startLoading() {
        state = State.LOADING
        // Each call builds a new loader whose callbacks run later, so they check state to see
        // whether onDestroy ran in the meantime.
        AdLoader.Builder(context, context.getString(R.string.admob_native_id))
            .forNativeAd { ad ->
                if (state == State.DESTROYED) return@forNativeAd ad.destroy()
                // An ad arriving after onDestroy is destroyed on the line above and never kept.
                // Here it is stored so onDestroy can release it.
                state = State.LOADED
                nativeAd = ad
                val view = NativeAdView(context).apply { setNativeAd(ad) }
                addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Only a load still pending returns to IDLE, so a failure that comes after
                    // onDestroy leaves DESTROYED in place.
                    if (state == State.LOADING) state = State.IDLE
                }
            })
            .build()
            .loadAd(AdManager.buildAdRequest())
    }

    /**
     * DESTROYED is set before anything is freed, so a load still in flight discards its ad instead
     * of adding it back.
     */
    fun onDestroy() {
        state = State.DESTROYED
        nativeAd?.destroy()
        nativeAd = null
        removeAllViews()
    }
}
