package app.pin

import astonishing.maxvolume.prefs.SharedPrefs

/**
 * The PIN store: the PIN lock screen's encoded PIN, kept in SharedPrefs.
 */
class PinStorage private constructor() {
    fun isPinSet(): Boolean = SharedPrefs.getPinPassword().isNotEmpty()

    fun clear() = SharedPrefs.setPinPassword("")

    companion object {
        private val instance = PinStorage()

        fun getInstance() = instance
    }
}
