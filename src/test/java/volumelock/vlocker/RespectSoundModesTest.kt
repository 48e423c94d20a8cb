/*
 * Locks Ring at 5, then unticks respect-sound-modes. Because DND access is missing, the box stays
 * ticked and a dialog opens; its positive button starts the access screen for a result. Only when
 * that screen returns with access granted does the box untick and the preference turn false. With
 * the service running, a switch to silent mode is forced back to normal, and a later ringer
 * broadcast puts the ring stream back from 4 to its locked 5.
 */
package volumelock.vlocker

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.AudioManager
import android.provider.Settings
import android.widget.CheckBox
import android.widget.RadioButton
import astonishing.maxvolume.model.VolumeState
import astonishing.maxvolume.prefs.SharedPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RespectSoundModesTest {
    @Test
    fun turningItOffAsksForDndAccessThenSilentIsForcedBackToNormalAndRingRelocked() {
        // The phone has a Do Not Disturb access screen, and the access is not granted yet.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings"; name = "Access" } })
        // Access starts out denied, so unticking the box has to go through the dialog and the
        // access screen.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationPolicyAccessGranted(false)
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        val (activity, list) = mainScreen()
        list.row("Ring").findViewById<RadioButton>(R.id.rbLocked).performClick()
        waitUntil { volume(AudioManager.STREAM_RING)!!.state == VolumeState.SINGLE }
        val box = activity.findViewById<CheckBox>(R.id.respectSoundModes)
        assertTrue(box.isChecked)

        box.performClick()
        idle()
        // Clicking without access leaves the box ticked until access is granted.
        assertTrue(box.isChecked)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Access is granted before the result comes back, the same state the phone would be in
        // after access was allowed on that screen.
        notifications.setNotificationPolicyAccessGranted(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil { !box.isChecked }
        assertFalse(SharedPrefs.isRingerModeRespected())

        startVolumeService()
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        // With sound modes no longer respected, silent mode is switched back to normal.
        waitUntil { audio.ringerMode == AudioManager.RINGER_MODE_NORMAL }

        // Back in normal mode the ring stream gets its own locked level again.
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0)
        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        waitUntil { audio.getStreamVolume(AudioManager.STREAM_RING) == 5 }
    }
}
