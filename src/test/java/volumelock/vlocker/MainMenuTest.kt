/*
 * Drives the main screen's options menu item by item and checks each outcome. Settings is started
 * for a result, and the licences list is started plainly. The privacy-policy item shows the
 * consent dialog, whose Agree button stores consent status 0 and logs an allowed consent status.
 * Share opens a chooser around a send intent.
 */
package volumelock.vlocker

import android.content.Intent
import android.widget.Button
import app.fragments.ConsentDialogFragment
import astonishing.maxvolume.activities.SettingsActivity
import astonishing.maxvolume.prefs.SharedPrefs
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    @Test
    fun theMenuOpensSettingsLicencesPrivacyPolicyAndShare() {
        val (activity, _) = mainScreen()
        val shadow = shadowOf(activity)
        shadow.clickMenuItem(R.id.action_settings)
        // Settings is started for a result, so it is read from the result queue and not from the
        // plain started-activity queue.
        assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivityForResult.intent.component!!.className)
        shadow.clickMenuItem(R.id.licenses)
        assertEquals(OssLicensesMenuActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        shadow.clickMenuItem(R.id.privacyPolicy)
        // The consent dialog is a fragment, so the main looper must run before the fragment is
        // attached and can be found.
        idle()
        val consent = activity.supportFragmentManager.fragments.filterIsInstance<ConsentDialogFragment>().single()
        consent.dialog!!.findViewById<Button>(R.id.btnAgree).performClick()
        assertEquals(0, SharedPrefs.getConsentStatus())
        // Agreeing must leave a log line under the FirebaseAnalytics tag that names consent_status
        // with the value allowed.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { "consent_status" in it.msg && "allowed" in it.msg })

        shadow.clickMenuItem(R.id.share)
        val chooser = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }
}
