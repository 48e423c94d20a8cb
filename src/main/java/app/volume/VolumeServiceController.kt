/*
 * Checks for a PIN lock and for Do Not Disturb policy access, and starts or stops
 * VolumeWatchService, logging each call without letting logging failures escape.
 */
package app.volume

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat

import astonishing.maxvolume.service.VolumeWatchService

import com.beautycoder.pflockscreen.security.PFSecurityException

import app.pin.PinStorage

import logging.Logger

object VolumeServiceController {
    fun isLockScreenSet(): Boolean {
        return try {
            PinStorage.getInstance().isPinSet()
        } catch (pfe: PFSecurityException) {
            false
        }
    }

    fun hasDoNotDisturbAccess(context: Context): Boolean {
        // Below Android M there is no notification policy access to grant, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            // If no activity handles the settings intent, access is reported as granted.
            val canResolveActivity = intent.resolveActivity(context.packageManager) != null
            if (canResolveActivity && !notificationManager.isNotificationPolicyAccessGranted) {
                return false
            }
        }
        return true
    }

    fun startVolumeService(context: Context) {
        val applicationContext = context.applicationContext
        // ContextCompat calls startForegroundService on Android O and later, where the service
        // must then call startForeground promptly, and plain startService before.
        ContextCompat.startForegroundService(applicationContext, Intent(applicationContext, VolumeWatchService::class.java))
        // Failures while logging are ignored
        try {
            // Error is caught too, so nothing thrown by logging reaches the caller once the
            // service start has been requested.
            Logger.log("MainViewModel", "launchVolumeService", null)
        } catch (e: Exception) {
        } catch (e: Error) {
        }
    }

    fun stopVolumeService(context: Context) {
        context.stopService(
            Intent(
                context,
                VolumeWatchService::class.java
            )
        )
        // Failures while logging are ignored
        try {
            Logger.log("MainViewModel", "stopVolumeService", null)
        } catch (e: Exception) {
        } catch (e: Error) {
        }
    }
}
