package app.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.logging.Logger
import app.volume.ViewIds
import app.volume.createAdRequest
import com.google.android.gms.ads.AdView
import v2.c_2
import v2.l_2

abstract class AdFragment : Fragment() {

    // Loads the banner once it has been laid out with a non-zero size.
    class AdLayoutListener(private val view: View, private val fragment: AdFragment) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Runs on every layout pass until either dimension is non-zero. It then unregisters
            // itself, so the ad is requested only once.
            if (view.measuredWidth > 0 || view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The cast throws if this listener is given anything other than an AdView. a1
                // always passes one.
                val adView = view as AdView
                // A failing log call is swallowed, so the listener is still set and the load still
                // requested.
                try {
                    Logger.log("fafafa", "adView size = " + adView.adSize, null)
                } catch (e: Throwable) {
                }
                adView.adListener = LoggingAdListener()
                fragment.requestAdLoad(adView)
            }
        }
    }

    /**
     * Each callback calls super first. Logging errors are swallowed so they never escape the
     * callback.
     */
    class LoggingAdListener : c_2() {
        override fun S() {
            super.S()
            try {
                Logger.log("fafafa", "onAdClicked", null)
            } catch (e: Throwable) {
            }
        }

        override fun e() {
            super.e()
            try {
                Logger.log("fafafa", "onAdClosed", null)
            } catch (e: Throwable) {
            }
        }

        override fun g(p0: l_2) {
            super.g(p0)
            try {
                Logger.log("fafafa", "onAdFailedToLoad $p0", null)
            } catch (e: Throwable) {
            }
        }

        override fun h() {
            super.h()
        }

        override fun m() {
            super.m()
            try {
                Logger.log("fafafa", "onAdLoaded", null)
            } catch (e: Throwable) {
            }
        }

        override fun q() {
            super.q()
            try {
                Logger.log("fafafa", "onAdOpened", null)
            } catch (e: Throwable) {
            }
        }
    }

    private fun requestAdLoad(adView: AdView) {
        adView.b(createAdRequest())
    }

    /**
     * Resolved on first access and cached. The cast throws if f0() is null or the view is missing.
     */
    val recyclerView by lazy { f0()?.findViewById<View>(ViewIds.list) as RecyclerView }

    /**
     * Unlike recyclerView, this stays null, and is cached as null, if the lookup fails on first
     * access.
     */
    val adContainer by lazy { f0()?.findViewById<LinearLayout>(ViewIds.bottom_banner) }

    override fun B0(b: Bundle?) {
        super.B0(b)
        M1(true)
    }

    override fun a1(view: View, b: Bundle?) {
        super.a1(view, b)
        // Throws if f0() is null when this runs.
        val adView: View = f0()!!.findViewById<AdView>(ViewIds.adviewBanner)
        adView.viewTreeObserver.addOnGlobalLayoutListener(AdLayoutListener(adView, this))
    }

    override fun I0() {
        super.I0()
    }
}
