/*
 * Reports whether Do Not Disturb is in priority-only mode and hosts two broadcast receivers.
 * SoundReceiver first turns DND off through VolumeManager when it is in that mode and the
 * ForceDndOff preference is set. It then forwards volume, ringer-mode and interruption-filter
 * broadcasts to VolumeManager. HeadsetReceiver only logs headset plug changes.
 */
package astonishing.maxvolume

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import astonishing.maxvolume.prefs.SharedPrefs
import logging.Logger
import app.volume.VolumeManager

object SoundManager {

    @TargetApi(Build.VERSION_CODES.M)
    fun isDoNotDisturbEnabled(context: Context): Boolean {
        return when {
            // currentInterruptionFilter exists only from API 23, so older devices always report
            // DND as off.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> false
            else -> {
                val notificationManager : NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val filter = notificationManager.currentInterruptionFilter
                // Only the priority filter counts, so the none and alarms-only filters return
                // false.
                filter == NotificationManager.INTERRUPTION_FILTER_PRIORITY
            }
        }
    }

  class SoundReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      if (isDoNotDisturbEnabled(context)) {
        if (isForceDndOff) {
          VolumeManager.turnOffDnd(context)
        }
      }
      handleChange(intent)
    }

    private fun handleChange(intent: Intent) {
      // Branches are tested in order, so the API check is reached only for other actions, and on
      // older versions those fall through with no effect.
      when {
        "android.media.VOLUME_CHANGED_ACTION" == intent.action -> {
          VolumeManager.sendVolumeIntent(intent)
        }
        // A ringer-mode change also sends an interruption-filter change before the ringer intent.
        AudioManager.RINGER_MODE_CHANGED_ACTION == intent.action -> {
          VolumeManager.broadcastInterruptionFilterChanged(intent)
          VolumeManager.sendRingerModeIntent(intent)
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
          if (NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED == intent.action) {
            VolumeManager.broadcastInterruptionFilterChanged(intent)
          }
        }
      }
    }

    /**
     * Read on every access, so a changed preference applies to the next broadcast.
     */
    private val isForceDndOff: Boolean
      get() = SharedPrefs.getForceDndOff()
  }

  class HeadsetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (Intent.ACTION_HEADSET_PLUG == intent.action) {
        // A missing extra yields -1, which goes to the else branch.
        val state = intent.getIntExtra("state", -1)
        val name = intent.getStringExtra("name")
        // Logging failures are ignored.
        try {
          when (state) {
            0 -> Logger.log("HeadsetReceiver", "Headset is unplugged name=$name", null)
            1 -> Logger.log("HeadsetReceiver", "Headset is plugged name=$name", null)
            else -> Logger.log("HeadsetReceiver", "Headset unknown state $state name=$name", null)
          }
        } catch (e: Exception) {
        } catch (e: Error) {
        }
      }
    }
  }
}
