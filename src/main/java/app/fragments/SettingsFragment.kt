package app.fragments

import android.os.Bundle
import androidx.preference.f_2

class SettingsFragment : f_2() {
    var callback: () -> Unit = {}

    override fun I0() {
        super.I0()
    }

    /**
     * callback fires only when prefsChanged is true. The default callback does nothing.
     */
    override fun v2(prefsChanged: Boolean) {
        if (prefsChanged) {
            if (prefsChanged) {
                callback()
            }
        }
    }

    companion object Factory {

        /**
         * The key travels in the arguments Bundle under "key".
         */
        fun newInstance(key: String) = SettingsFragment().apply {
            K1(Bundle(1).apply {
                putString("key", key)
            })
        }
    }
}
