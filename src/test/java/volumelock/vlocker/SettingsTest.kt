/*
 * Opens the settings screen and drives its preferences. The maintenance dialogs are confirmed in
 * turn. Finding volumes adds as many volumes as its toast reports to the six defaults. Clearing
 * deleted volumes brings back one deleted through the repository, and reset leaves six volumes
 * again. The other test checks night mode, the remove-ads toast, sharing the log, the notification
 * settings entry and the hidden auto-start entry. confirm links each dialog preference to its
 * ConfirmDialogFragment and waits for the toast that reports the outcome.
 */
package volumelock.vlocker

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.DialogPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.fragments.ConfirmDialogFragment
import app.fragments.SettingsFragment
import astonishing.maxvolume.activities.SettingsActivity
import astonishing.maxvolume.db.dao.VolumeRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Koin is stopped after each test so that the next application start can set it up again.
     */
    @After
    fun stop() = stopKoin()

    private fun settings(): SettingsFragment {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The settings fragment is added through a fragment transaction, so the looper runs before
        // the fragment is looked up.
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.fragContainer) as SettingsFragment
    }

    private fun SettingsFragment.click(key: String) = findPreference<Preference>(key)!!.performClick()

    /** Opens a dialog preference, confirms it and returns the toast that tells the outcome. */
    private fun SettingsFragment.confirm(key: String): String {
        findPreference<DialogPreference>(key)!!.performClick()
        idle()
        // Takes the most recently added confirm dialog when more than one is attached.
        val dialog = parentFragmentManager.fragments.filterIsInstance<ConfirmDialogFragment>().last()
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The count is read after the click because the outcome toast only appears once the
        // confirmed work ends, and waiting for the count to grow catches that toast.
        val before = ShadowToast.shownToastCount()
        waitUntil { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun theVolumeMaintenanceDialogsDoTheirWork() {
        val fragment = settings()
        // The first start fills the table with the default volumes in the background.
        waitUntil { runBlocking { VolumeRepository.getAllVolumes() }.size == 6 }
        // Pulls the count out of the toast, so "4 volumes detected, check your main screen" gives
        // 4, which must equal the number of rows added.
        val found = Regex("(\\d+) volumes detected, check your main screen")
            .matchEntire(fragment.confirm("pref_find_volumes"))!!.groupValues[1].toInt()
        assertTrue(found > 0)
        assertEquals(6 + found, runBlocking { VolumeRepository.getAllVolumes() }.size)

        // Stream 3 is deleted with the flag true, and ClearDeletedVolumes must then bring it back.
        runBlocking { VolumeRepository.deleteVolume(volume(3)!!, true) }
        assertEquals("Deleted volumes restored", fragment.confirm("ClearDeletedVolumes"))
        assertEquals(3, volume(3)!!.streamType)

        // Reset drops the volumes that find-volumes added, so only the six remain.
        assertEquals("Reset completed, check your main screen", fragment.confirm("ResetVolumes"))
        assertEquals(6, runBlocking { VolumeRepository.getAllVolumes() }.size)
    }

    @Test
    fun theOtherSettingsApplyOrOpenWhatTheySay() {
        val fragment = settings()
        // callChangeListener runs the preference's listener with value 2 without opening the list
        // dialog, and true means the change was accepted and night mode was set to yes.
        assertTrue(fragment.findPreference<ListPreference>("key_night_mode")!!.callChangeListener("2"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        fragment.click("removeAds")
        assertEquals("Remove ads is not available", ShadowToast.getTextOfLatestToast())

        fragment.click("shareLogFile")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text must include a log line written when the app starts.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("VolumeLockApp: onCreate"))

        fragment.click("keyNotification")
        // The notification entry opens the system's per-app notification settings.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // No phone maker's auto-start manager here, so its entry stays hidden.
        assertFalse(fragment.findPreference<Preference>("autoBoot")!!.isVisible)
    }
}
