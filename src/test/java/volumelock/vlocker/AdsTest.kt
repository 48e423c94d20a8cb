/*
 * Opens the main screen under Robolectric and checks through the log file that the banner loads.
 * Interstitials are held back inside the first 35 s and until a volume was locked. Consent status
 * 1 puts npa and rdp, each 1, into the otherwise empty AdMob request extras.
 */
package volumelock.vlocker

import android.os.Looper
import app.volume.createAdRequest
import astonishing.maxvolume.prefs.SharedPrefs
import com.google.ads.mediation.admob.AdMobAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Read afresh on each access, so every assertion sees what was logged up to that point.
     */
    private val log get() = File(app.filesDir, "log.txt").readText()

    @Test
    fun bannerLoadsInterstitialsWaitAndConsentDecidesPersonalisation() {
        val (activity, _) = mainScreen()
        assertTrue(log.contains("AdFragment: onAdLoaded"))

        // Within 35 s of the start no interstitial is shown; after that only once a volume was locked.
        activity.showInterstitialAd()
        idle()
        assertFalse(log.contains("show(activity)"))
        // idleFor moves the main looper's clock 36 s ahead, past the 35 s window, and runs
        // whatever falls due meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36))
        activity.showInterstitialAd()
        idle()
        assertFalse(log.contains("show(activity)"))
        SharedPrefs.setWasVolumeLocked(true)
        activity.showInterstitialAd()
        idle()
        assertTrue(log.contains("show(activity)"))

        assertTrue(createAdRequest().getNetworkExtrasBundle(AdMobAdapter::class.java)!!.isEmpty)
        SharedPrefs.setConsentStatus(1)
        val extras = createAdRequest().getNetworkExtrasBundle(AdMobAdapter::class.java)!!
        assertEquals(1, extras.getInt("npa"))
        assertEquals(1, extras.getInt("rdp"))
    }
}
