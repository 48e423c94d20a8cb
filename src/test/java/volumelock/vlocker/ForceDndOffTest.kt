/*
 * Checks the force-DND-off checkbox in two places. Ticking it on the main screen lifts a
 * priority-only interruption filter at once and saves the preference. Once the volume service
 * runs, a ringer-mode broadcast lifts the filter again after the test sets it back to priority.
 * Notification policy access is granted first, so the filter can be changed at all.
 */
package volumelock.vlocker

import android.app.NotificationManager
import android.app.NotificationManager.INTERRUPTION_FILTER_ALL
import android.app.NotificationManager.INTERRUPTION_FILTER_PRIORITY
import android.content.Intent
import android.media.AudioManager
import android.widget.CheckBox
import astonishing.maxvolume.prefs.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForceDndOffTest {
    @Test
    fun dndIsTurnedOffNowAndOnEveryRingerBroadcast() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        notifications.notificationPolicy = NotificationManager.Policy(0, 0, 0)
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_PRIORITY)
        val (activity, _) = mainScreen()
        activity.findViewById<CheckBox>(R.id.forceDndOff).performClick()
        assertEquals(INTERRUPTION_FILTER_ALL, notifications.currentInterruptionFilter)
        assertTrue(SharedPrefs.getForceDndOff())

        // The service is what receives the broadcast, and setting the filter back afterwards means
        // only the broadcast can restore it.
        startVolumeService()
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_PRIORITY)
        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        waitUntil { notifications.currentInterruptionFilter == INTERRUPTION_FILTER_ALL }
    }
}
