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
import astonishing.maxvolume.prefs.SharedPrefs
import astonishing.maxvolume.service.VolumeWatchService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RespectSoundModesTest {
    @Test
    fun turningItOffAsksForDndAccessThenSilentIsForcedBackToNormal() {
        // The phone has a Do Not Disturb access screen, and the access is not granted yet.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings"; name = "Access" } })
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationPolicyAccessGranted(false)
        val (activity, _) = mainScreen()
        val box = activity.findViewById<CheckBox>(R.id.respectSoundModes)
        assertTrue(box.isChecked)

        box.performClick()
        idle()
        assertTrue(box.isChecked)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        notifications.setNotificationPolicyAccessGranted(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil { !box.isChecked }
        assertFalse(SharedPrefs.isRingerModeRespected())

        Robolectric.buildService(VolumeWatchService::class.java).create()
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        waitUntil { audio.ringerMode == AudioManager.RINGER_MODE_NORMAL }
    }
}
