/*
 * Application subclass that, after the base startup, registers a settings-event listener with
 * AppHooks whose handler does nothing.
 */
package astonishing.maxvolume

import hooks.AppHooks
import settings.SettingsEvent

class FlavorApp : VolumeLockApp() {
  
  override fun onCreate() {
    super.onCreate()

    AppHooks.register(this) { event: SettingsEvent? ->
      handleEvent(event)
    }
  }

  private fun handleEvent(event: SettingsEvent?) {
    // Events are ignored.
  }
}
