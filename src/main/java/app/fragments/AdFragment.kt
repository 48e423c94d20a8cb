/*
 * Base fragment that shows a bottom banner ad and exposes its list and banner container views,
 * both looked up lazily. When the view is created, a global-layout listener is attached to the
 * AdView; on the first layout pass where the banner has a measured width or height, the listener
 * removes itself, installs an ad listener that only logs events, and asks the fragment to load a
 * request built by createAdRequest. Every log call is wrapped so that a logging failure cannot
 * escape an ad or layout callback. onViewCreated looks up the banner id, so a subclass layout
 * needs an AdView with that id.
 */
package app.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import app.volume.createAdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import volumelock.vlocker.R

abstract class AdFragment : Fragment() {

    // Loads the banner once it has been laid out with a non-zero size.
    class AdLayoutListener(private val view: View, private val fragment: AdFragment) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 || view.measuredHeight > 0) {
                // Removing the listener first means the ad is requested once, even though layout
                // passes keep firing.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The cast throws if this listener is given anything other than an AdView.
                // onViewCreated always passes one.
                val adView = view as AdView
                try {
                    Logger.log("AdFragment", "adView size = " + adView.adSize, null)
                } catch (e: Throwable) {
                }
                // The listener is set before loadAd, so the load result is logged as well.
                adView.adListener = LoggingAdListener()
                fragment.requestAdLoad(adView)
            }
        }
    }

    class LoggingAdListener : AdListener() {
        override fun onAdClicked() {
            super.onAdClicked()
            try {
                Logger.log("AdFragment", "onAdClicked", null)
            } catch (e: Throwable) {
            }
        }

        override fun onAdClosed() {
            super.onAdClosed()
            try {
                Logger.log("AdFragment", "onAdClosed", null)
            } catch (e: Throwable) {
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            try {
                Logger.log("AdFragment", "onAdFailedToLoad $loadAdError", null)
            } catch (e: Throwable) {
            }
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            try {
                Logger.log("AdFragment", "onAdLoaded", null)
            } catch (e: Throwable) {
            }
        }

        override fun onAdOpened() {
            super.onAdOpened()
            try {
                Logger.log("AdFragment", "onAdOpened", null)
            } catch (e: Throwable) {
            }
        }
    }

    private fun requestAdLoad(adView: AdView) {
        adView.loadAd(createAdRequest())
    }

    /**
     * Resolved on first access and cached. The cast throws if view is null or the view is missing.
     */
    val recyclerView by lazy { view?.findViewById<View>(R.id.list) as RecyclerView }

    /**
     * Unlike recyclerView this yields null instead of throwing, and lazy caches the first result,
     * including a null one.
     */
    val adContainer by lazy { view?.findViewById<LinearLayout>(R.id.bottom_banner) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets subclasses add items to the options menu.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if view is null when this runs.
        val adView: View = getView()!!.findViewById<AdView>(R.id.adviewBanner)
        adView.viewTreeObserver.addOnGlobalLayoutListener(AdLayoutListener(adView, this))
    }
}
