/*
 * Builds the ongoing, lowest-priority notification shown while volumes are controlled; tapping it
 * opens MainActivity through an immutable PendingIntent.
 */
package notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import astonishing.maxvolume.activities.MainActivity
import volumelock.vlocker.R

/**
 * The foreground notification of VolumeWatchService, on the channel VolumeLockApp creates.
 */
object VolumeNotification {
    /**
     * This id must equal the id of the channel created at start, since on Android 8 and later a
     * notification posted to an unknown channel is not shown.
     */
    fun buildNotification(context: Context) = NotificationCompat.Builder(context, "volumelock.vlocker.service.notification")
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(context.getString(R.string.controlling_volume))
        .setPriority(NotificationCompat.PRIORITY_MIN)
        .setOngoing(true)
        .setContentIntent(PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE))
        .build()
}
