package app.fragments

import androidx.preference.PreferenceFragmentCompat

/**
 * Adds no behaviour; its onDestroy override only calls through to super.
 */
abstract class CachingPreferenceFragment : PreferenceFragmentCompat() {

    override fun onDestroy() {
        super.onDestroy()
    }
}
