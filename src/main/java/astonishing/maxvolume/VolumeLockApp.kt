/*
 * Base Application that runs startup in a fixed order: the logger, the notification channel, Koin
 * with the modules from koinModules, Kotpref, and then the saved night mode. Subclasses can
 * override koinModules to change what is injected. WorkManager is handed a default configuration
 * when it asks for one.
 */
package astonishing.maxvolume

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import astonishing.maxvolume.prefs.SharedPrefs
import com.chibatching.kotpref.Kotpref
import di.AppModules
import logging.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import volumelock.vlocker.R

abstract class VolumeLockApp : Application(), Configuration.Provider {
  override fun onCreate() {
    super.onCreate()
    Logger.init(this@VolumeLockApp)
    createNotificationChannel()
    startKoin {
      androidContext(this@VolumeLockApp)
      modules(koinModules)
    }
    // Runs before SharedPrefs supplies the night mode on the next line.
    Kotpref.init(this@VolumeLockApp)
    AppCompatDelegate.setDefaultNightMode(SharedPrefs.getNightMode().toInt())
    // Logging failures are ignored.
    try {
      Logger.log("VolumeLockApp", "onCreate", null)
    } catch (e: Exception) {
    } catch (e: Error) {
    }
  }

  /**
   * A getter, so each access builds a fresh list, and startKoin reads it once during onCreate.
   */
  open val koinModules: MutableList<Module>
    get() = mutableListOf(AppModules.appModule(), AppModules.dataModule())

  /**
   * WorkManager starts on first use with this configuration, as no library manifest is merged.
   */
  override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

  private fun createNotificationChannel() {
    // Notification channels exist only from API 26, and earlier versions skip this step.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
      // IMPORTANCE_MIN with badge, vibration and lights turned off keeps this channel's
      // notifications unobtrusive.
      val channel = NotificationChannel("volumelock.vlocker.service.notification",
          getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN)
      channel.setShowBadge(false)
      channel.setDescription(getString(R.string.controlling_volume))
      channel.enableVibration(false)
      channel.enableLights(false)
      nm.createNotificationChannel(channel)
    }
  }
}
