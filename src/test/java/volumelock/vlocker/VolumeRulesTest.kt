/*
 * Checks the rules behind a disabled volume, the minimum-volume floor and the ringer restore
 * guard. disabled asks isDisabled about a fresh Volume of one stream, so each case only changes
 * the ringer mode, the Do Not Disturb policy or a SharedPrefs switch before asking. The guard test
 * counts events against Robolectric's main-looper clock.
 */
package volumelock.vlocker

import android.app.NotificationManager
import android.app.NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS
import android.app.NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA
import android.media.AudioManager
import android.os.Looper
import app.volume.EventRateLimiter
import astonishing.maxvolume.model.Volume
import astonishing.maxvolume.model.hardwareMin
import astonishing.maxvolume.model.isDisabled
import astonishing.maxvolume.prefs.SharedPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VolumeRulesTest {
    /**
     * Koin's global context is static and outlives each test's application, so it is stopped after
     * every test.
     */
    @After
    fun stop() = stopKoin()

    /**
     * Only streamType and priority are passed; every other Volume argument takes its default.
     */
    private fun disabled(streamType: Int) = Volume(streamType, priority = 0).isDisabled(app)

    @Test
    fun soundModesMuteRingNotificationAndSystemOnlyWhileRespected() {
        SharedPrefs.setRingerModeRespected(true)
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        assertTrue(disabled(AudioManager.STREAM_RING) && disabled(AudioManager.STREAM_NOTIFICATION) && disabled(AudioManager.STREAM_SYSTEM))
        assertFalse(disabled(AudioManager.STREAM_MUSIC))
        SharedPrefs.setRingerModeRespected(false)
        assertFalse(disabled(AudioManager.STREAM_RING))
    }

    @Test
    fun doNotDisturbMutesTheStreamsItsPolicyDoesNotLetThrough() {
        SharedPrefs.setRingerModeRespected(false)
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Setting the policy and the interruption filter needs notification-policy access, which
        // the shadow grants here.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        // Only the alarm and media categories are allowed; the test still expects the call stream
        // to stay enabled.
        notifications.notificationPolicy = NotificationManager.Policy(PRIORITY_CATEGORY_ALARMS or PRIORITY_CATEGORY_MEDIA, 0, 0)
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        assertFalse(disabled(AudioManager.STREAM_ALARM) || disabled(AudioManager.STREAM_MUSIC) || disabled(AudioManager.STREAM_VOICE_CALL))
        assertTrue(disabled(AudioManager.STREAM_RING) && disabled(AudioManager.STREAM_SYSTEM) && disabled(AudioManager.STREAM_NOTIFICATION))
        // Forcing DND off leaves every stream enabled.
        SharedPrefs.setForceDndOff(true)
        assertFalse(disabled(AudioManager.STREAM_RING))
    }

    @Test
    fun theMinimumVolumeSettingRaisesTheFloorToAFifth() {
        val volume = Volume(AudioManager.STREAM_MUSIC, minimumLevel = 0, maximumLevel = 7, priority = 0)
        assertEquals(0, volume.hardwareMin)
        app.getSharedPreferences("app_data_prefs", 0).edit().putBoolean("IS_MINIMUM_VOLUME_ACTIVATED", true).commit()
        // A fifth of 7 is 1.4 and the expected floor is 1; a fifth of 15 is exactly 3.
        assertEquals(1, volume.hardwareMin)
        assertEquals(3, volume.copy(maximumLevel = 15).hardwareMin)
    }

    @Test
    fun theRingerGuardAllowsTwentyRestoresASecond() {
        val guard = EventRateLimiter()
        repeat(20) { guard.recordEvent() }
        assertFalse(guard.isOverLimit)
        guard.recordEvent()
        assertTrue(guard.isOverLimit)
        // Moves the main-looper clock just past one second, after which the 21 recorded events no
        // longer put the guard over its limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001))
        assertFalse(guard.isOverLimit)
    }
}
