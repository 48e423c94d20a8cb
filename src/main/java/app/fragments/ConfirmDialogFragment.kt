/*
 * Confirmation dialog for a preference that runs a caller-set callback only on a positive close;
 * newInstance stores the preference key under "key".
 */
package app.fragments

import android.os.Bundle
import androidx.preference.PreferenceDialogFragmentCompat

class ConfirmDialogFragment : PreferenceDialogFragmentCompat() {
    var callback: () -> Unit = {}

    override fun onDialogClosed(prefsChanged: Boolean) {
        if (prefsChanged) {
            callback()
        }
    }

    companion object Factory {

        fun newInstance(key: String) = ConfirmDialogFragment().apply {
            setArguments(Bundle(1).apply {
                putString("key", key)
            })
        }
    }
}
