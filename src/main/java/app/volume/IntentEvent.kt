package app.volume

import android.content.Intent

/**
 * Carries an Intent; private, so only this file can create it.
 */
private class IntentEvent(val intent: Intent) : Event()
