package app.fragments

import androidx.preference.PreferenceFragmentCompat

/**
 * Adds no behaviour to PreferenceFragmentCompat.
 */
abstract class CachingPreferenceFragment : PreferenceFragmentCompat()
