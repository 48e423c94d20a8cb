package app.fragments

import androidx.preference.g_2

/**
 * Adds no behaviour; its I0 override only calls through to super.
 */
abstract class CachingPreferenceFragment : g_2() {

    override fun I0() {
        super.I0()
    }
}
