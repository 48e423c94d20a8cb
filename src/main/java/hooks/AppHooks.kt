package hooks

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import settings.SettingsEvent

object AppHooks {
    /**
     * Held here because SharedPreferences keeps only weak references to its listeners.
     */
    private val listeners = mutableListOf<SharedPreferences.OnSharedPreferenceChangeListener>()

    /**
     * Hands the listener a SettingsEvent for each change of the app's preferences.
     */
    fun register(app: Application, listener: (SettingsEvent?) -> Unit) {
        val changeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> listener(SettingsEvent(key)) }
        listeners += changeListener
        app.getSharedPreferences("app_data_prefs", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(changeListener)
    }
}
