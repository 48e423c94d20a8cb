/*
 * Settings screen backed by the "app_data_prefs" shared preferences file, inflated from an XML
 * resource, with one click listener bound to a fixed list of keys. onPreferenceClick dispatches on
 * the key. Some branches open system screens, logs or a purchase. The Do Not Disturb switches
 * check access and may ask the host activity for it. The PIN switch launches PinActivity, and
 * onActivityResult handles its result. Three custom dialog preferences open ConfirmDialogFragment
 * and run repository work in a coroutine once the user confirms. onResume re-syncs the DND and PIN
 * switches with current system state, and a view-model LiveData reveals the auto-start entry when
 * it supplies an intent.
 */
package app.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import androidx.preference.TwoStatePreference
import astonishing.maxvolume.activities.BaseActivity
import astonishing.maxvolume.activities.PinActivity
import astonishing.maxvolume.db.dao.VolumeRepository
import utils.DefaultVolumes
import astonishing.maxvolume.prefs.SharedPrefs
import astonishing.maxvolume.view.ClearDeletedVolumes
import astonishing.maxvolume.view.FindMissingVolumes
import astonishing.maxvolume.view.ResetVolumes
import app.ads.RemoveAdsManager
import app.pin.PinStorage
import logging.Logger
import app.volume.VolumeManager
import app.volume.VolumeServiceController
import com.beautycoder.pflockscreen.PFFLockScreenConfiguration
import com.beautycoder.pflockscreen.security.PFSecurityException
import org.koin.androidx.viewmodel.ext.android.viewModel
import volumelock.vlocker.R

class SettingsFragment : CachingPreferenceFragment(), Preference.OnPreferenceClickListener {

    private val settingsViewModel: SettingsViewModel by viewModel()

    /**
     * Returning true lets the ListPreference store the new value after the view model has been
     * told.
     */
    private fun onNightModeChanged(preference: Preference, value: Any): Boolean {
        settingsViewModel.setNightMode(value.toString())
        return true
    }

    /**
     * The Settings constant used on API 26 and up does not exist below that, so older versions get
     * the same action as a literal string with "app_package" and "app_uid" extras.
     */
    private fun Context.openNotificationSettings() {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        }
        startActivity(intent)
    }

    /**
     * The safe call skips, without error, any key that is not in the inflated hierarchy.
     */
    private fun bindPreferenceListeners(vararg prefName : String) {
        prefName.forEach { key ->
            findPreference<Preference?>(key)?.onPreferenceClickListener = this
        }
    }

    /**
     * The mode travels as the "ConfigMode" extra, and onActivityResult reads it back from the
     * result to decide what happened.
     */
    private fun startPinActivity(configMode: Int) {
        val intent = Intent(context, PinActivity::class.java)
        intent.putExtra("ConfigMode", configMode)
        startActivityForResult(intent, PIN_CONFIG_REQUEST)
    }

    /**
     * Without DND access, both switches are forced to the states that need no access: force-off
     * unchecked and ringer-respected checked.
     */
    private fun syncDndPreferences() {
        val context = requireContext()
        if (!VolumeServiceController.hasDoNotDisturbAccess(context)) {
            findPreference<SwitchPreference>(SHARED_KEY_DND_FORCE_OFF)?.isChecked = false
            findPreference<SwitchPreference>(SHARED_KEY_RINGER_RESPECTED)?.isChecked = true
        }
    }

    /**
     * This only ever unchecks: a checked switch is cleared when isLockScreenSet reports false, and
     * an unchecked one is left alone. It returns quietly if the preference is missing or is not
     * two-state.
     */
    private fun syncPinPreference() {
        val pref = findPreference<Preference>(SHARED_KEY_PIN) as? TwoStatePreference ?: return
        if (pref.isChecked) {
            pref.isChecked = VolumeServiceController.isLockScreenSet()
        }
    }

    /**
     * The switch stays off until PinActivity returns a created password, and onActivityResult
     * checks it again only in that case.
     */
    private fun createPin(pin: TwoStatePreference) {
        pin.isChecked = false
        startPinActivity(PFFLockScreenConfiguration.MODE_CREATE)
    }

    /**
     * A null intent leaves the entry hidden, as set in onCreatePreferences; a non-null one shows
     * it and makes its click launch that intent.
     */
    private fun onAutoBootIntent(intent: Intent?) {
        if(intent != null) {
            findPreference<Preference>("autoBoot")?.let { p ->
                p.isVisible = true
                // This replaces the fragment-wide listener that bindPreferenceListeners gave this
                // key.
                p.onPreferenceClickListener = Preference.OnPreferenceClickListener { openAutostartManager(intent, it) }
            }
        }
    }

    /**
     * Returns true even when the launch fails, in which case a toast tells the user where to
     * enable auto-start by hand.
     */
    private fun openAutostartManager(intent: Intent, preference: Preference): Boolean {
        try {
            startActivity(intent)
        }
        catch (ex: Exception) {
            val error = "Unable to open app start manager ${ex.message}"
            Logger.errorIgnore(TAG, error)
            Toast.makeText(preference.context, "Go to Auto-start Manager and check Volume Lock enabled", Toast.LENGTH_LONG).show()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        syncDndPreferences()
        syncPinPreference()
    }

    /**
     * TwoStatePreference toggles itself before the click listener runs, so in the switch branches
     * below isChecked is already the new value. Every click, including keys with no branch,
     * returns true.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val key = preference.key
        val applicationContext = preference.context.applicationContext
        when(key) {
            "shareLogFile" -> Logger.shareLogFile(preference.context)
            "IS_MINIMUM_VOLUME_ACTIVATED" -> { LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
            Intent("ACTION_MINIMUM_VOLUME_ACTIVATED"))}

            "IS_RINGER_MODE_RESPECTED" -> {
                (preference as SwitchPreference).let {
                    // The user has just turned ringer-respected off. Without DND access the switch
                    // is put back on until the dialog answers: granted gives false, so it ends
                    // off, and denied leaves it on.
                    if(!it.isChecked) {
                        val hasAccess = VolumeServiceController.hasDoNotDisturbAccess(it.context)
                        if(!hasAccess) {
                            it.isChecked = true
                            // launchWhenResumed suspends while the fragment is below RESUMED, so
                            // the dialog result is applied only once the screen is back in front.
                            lifecycleScope.launchWhenResumed {
                                val granted = (activity as BaseActivity).requestNotificationDialog()
                                it.isChecked = !granted
                            }
                        }
                    }
                }
            }

            "KEY_FORCE_OFF_DND" -> {
                (preference as SwitchPreference).let {
                    // Turning force-off on with access switches DND off at once. Without access
                    // the switch is held off and takes the dialog's result, and DND is turned off
                    // only when access was granted.
                    if(it.isChecked) {
                        val hasAccess = VolumeServiceController.hasDoNotDisturbAccess(it.context)
                        if(hasAccess) {
                         VolumeManager.turnOffDnd(it.context)
                        } else {
                            it.isChecked = false
                            lifecycleScope.launchWhenResumed {
                                val granted = (activity as BaseActivity).requestNotificationDialog()
                                it.isChecked = granted
                                if(granted) {
                                    VolumeManager.turnOffDnd(preference.context)
                                }
                            }
                        }
                    }
                }
            }

            "keyNotification" -> {
                // A failure to start the notification settings screen is only logged.
                try {
                    preference.context.openNotificationSettings()
                }
                catch(ex: Exception) {
                    Logger.errorIgnore(SettingsFragment::class.java.simpleName, "Unable to open notification settings")
                }
            }
            "removeAds" -> {
                RemoveAdsManager.startPurchase(preference.context)
            }

            // Checked here means the user just switched the PIN on: the switch is reset and
            // PinActivity opens in create mode. Switching it off re-checks it and asks PinActivity
            // to authenticate; onActivityResult unchecks it only on success.
            SHARED_KEY_PIN -> {
                val pinPreference = preference as TwoStatePreference
                if(pinPreference.isChecked) {
                    createPin(pinPreference)
                }
                else {
                    pinPreference.isChecked = true
                    startPinActivity(PFFLockScreenConfiguration.MODE_AUTH)
                }
            }
        }

        return true
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This is set before inflation so the preferences read and write this file, not the
        // default shared preferences.
        preferenceManager.sharedPreferencesName = "app_data_prefs"
        setPreferencesFromResource(R.xml.settings_layer, rootKey)
        // "autoBoot" gets this listener too, until onAutoBootIntent replaces it with its own.
        bindPreferenceListeners("removeAds", SHARED_KEY_PIN, "shareLogFile", "IS_MINIMUM_VOLUME_ACTIVATED",
            "keyNotification", "autoBoot", "key_night_mode" , SHARED_KEY_RINGER_RESPECTED, SHARED_KEY_DND_FORCE_OFF)
        findPreference<Preference>(SHARED_KEY_PIN)?.let {
            it.summary = getString(R.string.parental_control_summary)
        }
        findPreference<Preference>("pref_find_volumes")?.let {
            it.summary = getString(R.string.reveal_volumes_summary)
        }
        // The entry stays hidden until the view model supplies an intent.
        findPreference<Preference>("autoBoot")?.let {
            it.isVisible = false
        }

        findPreference<ListPreference>("key_night_mode")?.let {
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue -> onNightModeChanged(preference, newValue) } }
    }

    /**
     * Each of the three custom preference types gets a ConfirmDialogFragment keyed by the
     * preference, and its callback runs only on a positive close. Any other type falls through to
     * the default dialog handling.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        val applicationContext = preference.context.applicationContext
        when (preference) {
            is ClearDeletedVolumes -> {
                val key = preference.key
                val dialog = ConfirmDialogFragment.newInstance(key)
                dialog.let {
                    // PreferenceDialogFragmentCompat finds its preference by key through the
                    // target fragment, so the target must be set before show.
                    it.setTargetFragment(this, 0)
                    it.callback = {
                        lifecycleScope.launchWhenStarted {
                            VolumeRepository.restoreDeletedVolumes()
                            Toast.makeText(applicationContext, R.string.deleted_forever_restored , Toast.LENGTH_LONG).show()
                        }
                    }
                    it.show(parentFragmentManager, null)
                }
            }

            is FindMissingVolumes -> {
                val key = preference.key
                val dialog = ConfirmDialogFragment.newInstance(key)
                dialog.let {
                    it.setTargetFragment(this, 0)
                    it.callback = {
                        lifecycleScope.launchWhenStarted {
                            val found = VolumeRepository.addAllPhoneVolumes(applicationContext)
                            Toast.makeText(applicationContext, "$found volumes detected, check your main screen", Toast.LENGTH_LONG).show()
                            // If 3 volumes are found, the toast reads "3 volumes detected..." and
                            // a local ACTION_NEW_VOLUME broadcast follows; with 0, only the toast
                            // appears.
                            if(found > 0) {
                                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
                                    Intent("ACTION_NEW_VOLUME"))
                            }
                        }
                    }
                    it.show(parentFragmentManager, null)
                }
            }

            is ResetVolumes -> {
                val key = preference.key
                val dialog = ConfirmDialogFragment.newInstance(key)
                dialog.let {
                    it.setTargetFragment(this, 0)
                    it.callback = {
                            lifecycleScope.launchWhenStarted {
                                // This deletes every stored volume and inserts the defaults built
                                // for this context.
                                VolumeRepository.deleteAllAndInsertAll(DefaultVolumes.create(applicationContext))
                                Toast.makeText(applicationContext, "Reset completed, check your main screen", Toast.LENGTH_LONG).show()
                            }
                    }
                    it.show(parentFragmentManager, null)
                }
            }
           else -> super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bound to the view lifecycle, so updates stop when the view is destroyed; each value,
        // null included, goes to onAutoBootIntent.
        settingsViewModel.autoBootIntent.observe(viewLifecycleOwner) { onAutoBootIntent(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for the PIN request is handled. A cancelled PinActivity leaves the
        // switch as it was set before launch: off after create, on after an auth attempt.
        if(requestCode == PIN_CONFIG_REQUEST && resultCode == Activity.RESULT_OK) {
            // configMode is null when data is null and then takes the else branch, so the mode
            // branches run only with a non-null data.
            val configMode = data?.getIntExtra("ConfigMode", 0)
            val pass = when (configMode) {
                PFFLockScreenConfiguration.MODE_CREATE -> {
                    // A create result without a password extra returns early and leaves the switch
                    // off.
                    data.getStringExtra("PIN_PASSWORD_PASS") ?: return
                }
                PFFLockScreenConfiguration.MODE_AUTH -> {
                    // A PFSecurityException while clearing is ignored, and the switch is
                    // unchecked.
                    try {
                        // A PFSecurityException while clearing is ignored, and the switch is still
                        // unchecked.
                        PinStorage.getInstance().clear()
                    } catch (ignored: PFSecurityException) {
                    }
                    findPreference<TwoStatePreference?>(SHARED_KEY_PIN)?.isChecked = false
                    null
                }
                else -> {
                    null
                }
            }

            // Only the create path reaches here with a value: the password is saved and the switch
            // is checked.
            if (pass != null) {
                SharedPrefs.setPinPassword(pass)
                findPreference<TwoStatePreference?>(SHARED_KEY_PIN)?.isChecked = true
            }
        }
    }

    /**
     * These keys must match the preference keys in the settings XML. The last two are equal to the
     * literal branch labels used in onPreferenceClick.
     */
    companion object {
        private const val TAG = "SettingsFragment"
        private const val PIN_CONFIG_REQUEST = 1
        private const val SHARED_KEY_PIN = "pinpassword"
        private const val SHARED_KEY_RINGER_RESPECTED = "IS_RINGER_MODE_RESPECTED"
        private const val SHARED_KEY_DND_FORCE_OFF = "KEY_FORCE_OFF_DND"
    }

}
