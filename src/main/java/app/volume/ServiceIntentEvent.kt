package app.volume

import android.content.Intent

/**
 * Carries an Intent to VolumeManager's event queue.
 */
class ServiceIntentEvent(val intent: Intent) : Event()
