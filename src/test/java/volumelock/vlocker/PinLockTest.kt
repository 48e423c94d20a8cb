/*
 * Walks a PIN through its life. The settings switch starts the PIN pad, 1234 is entered on a pad
 * recreated once, and the switch turns on with the lock screen set. A fresh main screen then asks
 * for the PIN, and a wrong one closes it with a toast. Turning the switch off asks again and
 * clears the lock. answerPin links each request to its pad: it builds the pad from the requested
 * intent, types on it and feeds the pad's result back to the caller.
 */
package volumelock.vlocker

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.preference.TwoStatePreference
import app.fragments.SettingsFragment
import app.volume.VolumeServiceController
import astonishing.maxvolume.activities.MainActivity
import astonishing.maxvolume.activities.PinActivity
import astonishing.maxvolume.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PinLockTest {
    /**
     * Collects every Button under a view, depth first, so that the digit keys can be found by
     * their text wherever the layout nests them.
     */
    private fun View.buttons(): List<Button> = when (this) {
        is Button -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).buttons() }
        else -> emptyList()
    }

    /**
     * Opens the PIN pad that [activity] asked for, recreated first when [rotated], types [pin] on
     * it and hands its result back.
     */
    private fun answerPin(activity: Activity, pin: String, rotated: Boolean = false): Int {
        val request = shadowOf(activity).nextStartedActivityForResult
        // The pad is built from the exact intent the caller started, so the caller's extras reach
        // it.
        val controller = Robolectric.buildActivity(PinActivity::class.java, request.intent).setup()
        val pad = (if (rotated) controller.recreate() else controller).get()
        val keys = pad.window.decorView.buttons()
        // Each digit clicks the first button labelled with that digit, and the pad must finish
        // after the last digit with no other click.
        pin.forEach { digit -> keys.first { it.text == digit.toString() }.performClick() }
        assertTrue(pad.isFinishing)
        // receiveResult hands the pad's result to the caller as if the pad had returned, and idle
        // lets the caller's result handling run.
        shadowOf(activity).receiveResult(request.intent, shadowOf(pad).resultCode, shadowOf(pad).resultIntent)
        idle()
        return shadowOf(pad).resultCode
    }

    @Test
    fun aPinIsCreatedThenAskedForAtStartAndClearedWhenTurnedOff() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.fragContainer) as SettingsFragment
        val switch = fragment.findPreference<TwoStatePreference>("pinpassword")!!
        switch.performClick()
        // The pad is recreated before typing, so the create mode it read from the intent has to
        // survive that.
        assertEquals(Activity.RESULT_OK, answerPin(settings, "1234", rotated = true))
        assertTrue(switch.isChecked)
        assertTrue(VolumeServiceController.isLockScreenSet())

        // With a PIN set the main screen asks for it; a wrong PIN closes the app.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 9999 does not match the stored 1234, so the pad returns canceled.
        assertEquals(Activity.RESULT_CANCELED, answerPin(main, "9999"))
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing)

        // Turning the switch off asks for the PIN, then clears it.
        switch.performClick()
        // Turning the switch off needs the current PIN, and only after the pad returns OK are the
        // lock and the switch cleared.
        assertEquals(Activity.RESULT_OK, answerPin(settings, "1234"))
        assertFalse(VolumeServiceController.isLockScreenSet())
        assertFalse(switch.isChecked)
    }
}
