/*
 * Loads AdMob interstitial ads and shows one only when 35 seconds have passed since the last ad
 * and the volume-lock preference is set. The load callback pushes each loaded ad into a conflated
 * channel. showAd starts a load through prepare, then waits up to 3 seconds for an ad from that
 * channel and shows it on the activity. When an ad is shown, its callback resets lastShownTime,
 * which blocks the next ad for 35 seconds. All state lives in this singleton and is shared by
 * every caller.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import logging.Logger
import app.volume.createAdRequest
import astonishing.maxvolume.prefs.SharedPrefs
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.withTimeoutOrNull
import volumelock.vlocker.R

object InterstitialManager {

    /**
     * Conflated, so it holds only the newest loaded ad: a second load before any receive replaces
     * the first, and receive suspends until an ad arrives.
     */
    private val adFlow = Channel<InterstitialAd>(Channel.CONFLATED)
    /**
     * Set when the object is first accessed, so shouldWaitMore stays true for the first 35 seconds
     * after that access as well.
     */
    private var lastShownTime = SystemClock.elapsedRealtime()

    private val fullScreenCallback = object : FullScreenContentCallback() {
        override fun onAdImpression() {
            super.onAdImpression()
            try { Logger.log("InterstitialManager", "onAdImpression delayFullScreenAds", null) } catch (e: Exception) { } catch (e: Error) { }
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            try { Logger.log("InterstitialManager", "onAdDismissedFullScreenContent", null) } catch (e: Exception) { } catch (e: Error) { }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            val message = "onAdFailedToShowFullScreenContent $adError"
            try { Logger.log("InterstitialManager", message, null) } catch (e: Exception) { } catch (e: Error) { }
        }

        // The 35-second gap starts when the ad appears, not when it is dismissed.
        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            delayFullScreenAds()
            try { Logger.log("InterstitialManager", "onAdShowedFullScreenContent", null) } catch (e: Exception) { } catch (e: Error) { }
        }
    }

    private val adLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            val message = "onAdFailedToLoad $loadAdError"
            try { Logger.log("InterstitialManager", message, null) } catch (e: Exception) { } catch (e: Error) { }
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            try { Logger.log("InterstitialManager", "onAdLoaded", null) } catch (e: Exception) { } catch (e: Error) { }
            // trySend does not suspend; on a conflated channel it overwrites any ad that has not
            // been received yet.
            adFlow.trySend(interstitialAd)
        }
    }

    private fun delayFullScreenAds() {
        try { Logger.log("InterstitialManager", "delayFullScreenAds!!!", null) } catch (e: Exception) { } catch (e: Error) { }
        lastShownTime = SystemClock.elapsedRealtime()
    }

    /**
     * Both gates must pass, e.g. an ad shown at 100000 ms keeps this false at 120000 ms, even if
     * the volume was locked.
     */
    private val areAdsEnabled: Boolean
        get() = !shouldWaitMore() && SharedPrefs.getWasVolumeLocked()

    private fun loadAd(context: Context) {
        InterstitialAd.load(
            context,
            context.getString(R.string.admob_interstitial),
            createAdRequest(),
            adLoadCallback
        )
    }

    // True while less than 35 seconds have passed since the last full-screen ad
    private fun shouldWaitMore() = (SystemClock.elapsedRealtime() < (lastShownTime + 35_000)).also {
        val message = "shouldWaitMore=$it"
        try { Logger.log("InterstitialManager", message, null) } catch (e: Exception) { } catch (e: Error) { }
    }

    /**
     * loadAd only starts the request and returns; the ad arrives later through adLoadCallback into
     * adFlow.
     */
    suspend fun prepare(context: Context) {
        loadAd(context)
        flowOf(Unit)
            .retryWhen { _, attempt -> attempt < 2 }
            .handleErrors()
            .collect()
    }

    fun resetDelayTimer() {
        lastShownTime = SystemClock.elapsedRealtime()
    }

    suspend fun showAd(context: Activity) {
        coroutineScope {
            prepare(context)
            // If no ad is received within 3 seconds, the wait is cancelled and nothing is shown;
            // an ad that arrives later stays in adFlow for the next call.
            withTimeoutOrNull(3000) {
                val adsEnabled = areAdsEnabled
                val message = "adsEnabled=$adsEnabled"
                try { Logger.log("InterstitialManager", message, null) } catch (e: Exception) { } catch (e: Error) { }
                // isDestroyed is checked again after receive because the activity can be destroyed
                // while this coroutine waits for an ad.
                if (!context.isDestroyed && adsEnabled) {
                    adFlow.receive().run {
                        // Set before show so the impression, show and dismiss events reach
                        // fullScreenCallback, which starts the delay timer.
                        fullScreenContentCallback = fullScreenCallback
                        if (!context.isDestroyed) {
                            show(context)
                            try { Logger.log("InterstitialManager", "show(activity)", null) } catch (e: Exception) { } catch (e: Error) { }
                        }
                    }
                }
            }
        }
    }

}
