// Stand-in for Google Mobile Ads (play-services-ads, not served here): the members the app calls.
// It fetches nothing. A load with an ad unit id answers on the main thread with a blank
// placeholder ad, a solid-colour view labelled "Ad"; a full-screen ad is AdActivity, a plain screen
// with a close button.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.roundToInt

object MobileAds {
    private var requestConfiguration = RequestConfiguration(emptyList())

    @JvmStatic fun getRequestConfiguration() = requestConfiguration

    @JvmStatic fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    @JvmStatic fun initialize(context: Context) {}

    /**
     * Ignored here, unlike Google Mobile Ads, which sets ad volume from it.
     */
    @JvmStatic fun setAppVolume(volume: Float) {}

    /**
     * Ignored here, unlike Google Mobile Ads, which mutes ad audio with it.
     */
    @JvmStatic fun setAppMuted(muted: Boolean) {}
}

class RequestConfiguration(private val testDeviceIds: List<String>) {
    fun toBuilder() = Builder().setTestDeviceIds(testDeviceIds)

    class Builder {
        private var testDeviceIds = emptyList<String>()
        fun setTestDeviceIds(ids: List<String>) = apply { testDeviceIds = ids }
        fun build() = RequestConfiguration(testDeviceIds)
    }
}

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val networkExtras = mutableMapOf<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapter: Class<*>, extras: Bundle) = apply { networkExtras[adapter] = extras }
        fun build() = AdRequest(networkExtras.toMap())
    }
}

/** A banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    fun getHeightInPixels(context: Context) = (height * context.resources.displayMetrics.density).roundToInt()

    companion object {
        /** As wide as asked, 15 % of that high, from 50 to 90 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (width * 0.15f).roundToInt().coerceIn(50, 90))
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long) {
    object PrecisionType {
        const val UNKNOWN = 0
        const val ESTIMATED = 1
        const val PUBLISHER_PROVIDED = 2
        const val PRECISE = 3
    }
}

/** A banner: the placeholder, as high as its size, once loaded. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = deliver(adUnitId, { adListener?.onAdFailedToLoad(it) }) {
        showPlaceholder(this, adSize?.getHeightInPixels(context) ?: ViewGroup.LayoutParams.MATCH_PARENT)
        adListener?.onAdLoaded()
    }

    fun destroy() = removeAllViews()
}

class AdLoader private constructor(private val builder: Builder) {
    fun loadAd(request: AdRequest) = deliver(builder.adUnitId, { builder.listener?.onAdFailedToLoad(it) }) {
        builder.onNativeAd?.onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd())
        builder.listener?.onAdLoaded()
    }

    class Builder(context: Context, internal val adUnitId: String) {
        internal var onNativeAd: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener? = null
        internal var listener: AdListener? = null
        fun forNativeAd(listener: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener) = apply { onNativeAd = listener }
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(this)
    }
}

/** The full-screen ad: the placeholder over the whole screen and a close button. */
class AdActivity : Activity() {
    private var callback: FullScreenContentCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callback = pending.also { pending = null }
        val screen = FrameLayout(this)
        showPlaceholder(screen, ViewGroup.LayoutParams.MATCH_PARENT)
        val close = Button(this).apply {
            text = "Close"
            setOnClickListener { finish() }
        }
        screen.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(screen)
        callback?.onAdShowedFullScreenContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        private var pending: FullScreenContentCallback? = null

        internal fun show(activity: Activity, callback: FullScreenContentCallback?) {
            pending = callback
            activity.startActivity(Intent(activity, AdActivity::class.java))
        }
    }
}

/** Answers a load on the main thread: a blank ad unit id fails, any other succeeds. */
internal fun deliver(adUnitId: String, fail: (LoadAdError) -> Unit, succeed: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        if (adUnitId.isBlank()) fail(LoadAdError(1, "Invalid ad unit id")) else succeed()
    }
}

/** The blank placeholder ad: amber, with "Ad" in black. */
internal fun showPlaceholder(parent: ViewGroup, height: Int) {
    parent.removeAllViews()
    val ad = TextView(parent.context).apply {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(0xFFFFC107.toInt())
        setTextColor(Color.BLACK)
    }
    parent.addView(ad, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
}
