// Stand-in for the Google Mobile Ads SDK: ads "load" on the main looper a second after the request, or
// fail when a test's call set failNextLoad; no ad is fetched or drawn.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

object MobileAds {
    /**
     * Ignores the configuration; the real SDK applies it to later ad requests.
     */
    fun setRequestConfiguration(configuration: RequestConfiguration) {}

    fun initialize(context: Context) {
        Log.i("MobileAds", "initialized")
    }
}

class RequestConfiguration {
    class Builder {
        fun build() = RequestConfiguration()
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String) {
    override fun toString() = "LoadAdError(code=$code, message=$message)"
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdClosed() {}
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * Height fixed at 50 dp; the real SDK picks the anchored banner's height from the device
         * and width.
         */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context?, width: Int) = AdSize(width, 50)
    }
}

/** Answers a load a second later on the main looper: loaded, or failed when a test set failNextLoad. */
private fun answer(listener: () -> AdListener?, done: (loaded: Boolean) -> Unit) {
    val error = if (failNextLoad) LoadAdError(3, "No fill.") else null
    failNextLoad = false
    Handler(Looper.getMainLooper()).postDelayed({
        done(error == null)
        if (error == null) listener()?.onAdLoaded() else listener()?.onAdFailedToLoad(error)
    }, 1000)
}

/** Set by a test: the next ad load fails. */
var failNextLoad = false

class InterstitialAd(context: Context?) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoading = false
        private set
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoading = true
        answer({ adListener }) { isLoading = false; isLoaded = it }
    }

    fun show() {
        isLoaded = false
        showing = this
    }

    /** The user closes the shown ad. */
    fun close() {
        showing = null
        adListener?.onAdClosed()
    }

    companion object {
        var showing: InterstitialAd? = null
    }
}

class AdView(context: Context?) : View(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    /** As tall as its ad size. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
        MeasureSpec.getSize(widthMeasureSpec), ((adSize?.height ?: 0) * resources.displayMetrics.density).toInt()
    )

    fun loadAd(request: AdRequest) = answer({ adListener }) {}
    fun pause() {}
    fun resume() {}
    fun destroy() {}
}
