package app.fragments

import android.app.Application
import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.launcher.LauncherIntentFinder
import kotlinx.coroutines.Dispatchers

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The auto-start manager screen, or null where the phone has none.
     */
    val autoBootIntent: LiveData<Intent?> = liveData(Dispatchers.IO) {
        emit(application.packageManager.run(LauncherIntentFinder().find()))
    }

    /**
     * Applies the night mode; the list preference keeps the value under key_night_mode, where
     * VolumeLockApp reads it on the next start.
     */
    fun setNightMode(mode: String) {
        AppCompatDelegate.setDefaultNightMode(mode.toInt())
    }
}
