/*
 * Checks that, with a phone maker's auto-start screen installed, opening the main screen starts
 * AutoStartActivity. Its OK button opens that screen, finishes the activity and clears the flag
 * that allows the prompt, so opening the main screen again starts nothing.
 */
package volumelock.vlocker

import android.content.ComponentName
import android.widget.Button
import astonishing.maxvolume.activities.AutoStartActivity
import astonishing.maxvolume.prefs.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutoStartTest {
    @Test
    fun thePhoneMakersAutoStartManagerIsOfferedOnce() {
        val manager = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        // Registered with the shadow package manager, so resolving the component succeeds as if
        // the maker's app were installed.
        shadowOf(app.packageManager).addActivityIfNotPresent(manager)
        mainScreen()
        val prompt = shadowOf(app).nextStartedActivity
        assertEquals(AutoStartActivity::class.java.name, prompt.component!!.className)

        val activity = Robolectric.buildActivity(AutoStartActivity::class.java, prompt).setup().get()
        activity.findViewById<Button>(R.id.okButton).performClick()
        assertEquals(manager, shadowOf(activity).nextStartedActivity.component)
        assertTrue(activity.isFinishing)
        assertFalse(SharedPrefs.getCanShowAutoBootActivity())

        mainScreen()
        // nextStartedActivity consumes the intents it returns, so null means this second opening
        // started nothing new.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
