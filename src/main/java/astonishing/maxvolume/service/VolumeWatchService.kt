/*
 * Runs a foreground service that listens for volume, ringer-mode, interruption-filter and
 * headset-plug broadcasts through two SoundManager receivers. onCreate puts the service in the
 * foreground, registers both receivers and calls LaunchVolumeServiceWorker.startPeriodic.
 * onDestroy unregisters the same two receivers, so registering and unregistering must stay paired.
 * onStartCommand only posts the notification again and returns START_STICKY, so the system
 * restarts the service after killing it.
 */
package astonishing.maxvolume.service

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import astonishing.maxvolume.SoundManager
import astonishing.maxvolume.worker.LaunchVolumeServiceWorker
import logging.Logger
import notification.VolumeNotification

class VolumeWatchService: Service() {

    companion object {
        private val extraMute = "${VolumeWatchService::class.java.simpleName}.EXTRA_MUTE"
        private val actionVolumeChangedFromOutside = "${VolumeWatchService::class.java.simpleName}.ACTION_VOLUME_CHANGED_FROM_OUTSIDE"
        private val actionMuteVolume = "${VolumeWatchService::class.java.simpleName}.ACTION_MUTE_VOLUME"
    }

    private val volumeChangeReceiver = SoundManager.SoundReceiver()
    private val headsetReceiver = SoundManager.HeadsetReceiver()

    private fun startForegroundNotification() {
        // The id comes from the hash of the class name, so every call uses the same id and
        // replaces the one notification rather than adding another.
        startForeground(
            VolumeWatchService::class.java.name.hashCode(),
            VolumeNotification.buildNotification(this)
        )
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
        val intentFilter = IntentFilter()
        // Hidden platform broadcast, not exposed as a public constant
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION")
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION)
        // The interruption-filter action is only added on API 23 and up, where NotificationManager
        // defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFilter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)
        }
        registerReceiver(volumeChangeReceiver, intentFilter)
        registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        LaunchVolumeServiceWorker.startPeriodic(applicationContext)
        // Logging runs inside runCatching so that a logging failure cannot stop the service from
        // starting.
        runCatching {
            Logger.log(
                VolumeWatchService::class.java.simpleName,
                "onCreate",
                null
            )
        }
    }

    override fun onDestroy() {
        // Unregistering a receiver that was never registered throws, so this relies on onCreate
        // having registered both.
        unregisterReceiver(volumeChangeReceiver)
        unregisterReceiver(headsetReceiver)
        runCatching {
            Logger.log(
                VolumeWatchService::class.java.simpleName,
                "onDestroy",
                null
            )
        }
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundNotification()
        return START_STICKY
    }
}
