/*
 * Builds an AdMob request whose extras bundle stays empty unless the stored consent status is 1,
 * which adds the rdp and npa flags.
 */
package app.volume

import android.os.Bundle

import astonishing.maxvolume.prefs.SharedPrefs

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

fun createAdRequest(): AdRequest {
    return AdRequest.Builder().addNetworkExtrasBundle(
        AdMobAdapter::class.java,
        Bundle().apply {
            if (SharedPrefs.getConsentStatus() == 1) {
                putInt("rdp", 1)
                putInt("npa", 1)
            }
        }
    ).build()
}
