/*
 * Checks a Volume against user preferences and system sound state: the lowest level the app
 * allows, and whether ringer mode or Do Not Disturb currently silences the stream.
 */
@file:JvmName("VolumeKt")

package astonishing.maxvolume.model

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS
import android.app.NotificationManager.Policy.PRIORITY_CATEGORY_CALLS
import android.app.NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA
import android.app.NotificationManager.Policy.PRIORITY_CATEGORY_SYSTEM
import android.content.Context
import android.media.AudioManager
import android.os.Build
import astonishing.maxvolume.SoundManager
import astonishing.maxvolume.prefs.SharedPrefs
import extensions.contains
import logging.Logger

/**
 * With the minimum-volume preference on, this is 20% of maximumLevel with integer division, so 15
 * gives 3 and 7 gives 1; otherwise it is the stored minimumLevel.
 */
val Volume.hardwareMin
    get() = if (SharedPrefs.isMinimumVolumeActivated())
        maximumLevel * 20 / 100
    else
        minimumLevel

@SuppressLint("NewApi")
fun Volume.isDisabled(context: Context) : Boolean {

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    var isDisabled = false

    // Only notification, ring and system streams follow the ringer; all other streams keep false
    // at this step.
    if (SharedPrefs.isRingerModeRespected()) {
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT,
            AudioManager.RINGER_MODE_VIBRATE -> {
                when (streamType) {
                    AudioManager.STREAM_NOTIFICATION,
                    AudioManager.STREAM_RING,
                    AudioManager.STREAM_SYSTEM -> isDisabled = true
                }
            }
        }
    }

    // On Android 9 and later, while Do Not Disturb is on and not forced off, this replaces the
    // ringer result, so a stream that Do Not Disturb lets through counts as enabled even in silent
    // mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
        !SharedPrefs.getForceDndOff() &&
        SoundManager.isDoNotDisturbEnabled(context)) {
        // a stream is disabled when Do Not Disturb does not let its category through
        isDisabled = !when (streamType) {
            AudioManager.STREAM_SYSTEM ->
                PRIORITY_CATEGORY_SYSTEM in notificationManager.notificationPolicy.priorityCategories
            AudioManager.STREAM_RING ->
                PRIORITY_CATEGORY_CALLS in notificationManager.notificationPolicy.priorityCategories
            AudioManager.STREAM_MUSIC ->
                PRIORITY_CATEGORY_MEDIA in notificationManager.notificationPolicy.priorityCategories
            AudioManager.STREAM_ALARM ->
                PRIORITY_CATEGORY_ALARMS in notificationManager.notificationPolicy.priorityCategories
            // Notifications are checked against the calls category; streams not listed fall to
            // true, so Do Not Disturb never disables them.
            AudioManager.STREAM_NOTIFICATION ->
                PRIORITY_CATEGORY_CALLS in notificationManager.notificationPolicy.priorityCategories
            else -> true
        }
    }

    if (isDisabled)
        // Logging failures, Errors included, are swallowed so they cannot change the result.
        try { Logger.log("Volume", "Stream $streamType isDisabled=$isDisabled", null) } catch (ignored: Exception) {} catch (ignored: Error) {}

    return isDisabled
}
