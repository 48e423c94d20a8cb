/*
 * Tests PermissionViewModel's PIN gate and PinActivity's two ways out. With no PIN stored,
 * refreshPermission starts nothing. Once a PIN is set, it starts the PIN screen for a result in
 * config mode 1, but not again while that request is open. An OK result sets permissionResult to
 * true and lets exactly the next refresh through; a canceled result sets it to false, and onResume
 * then restarts MainActivity in a new task. The second test leaves the PIN pad by back and by
 * Cancel and compares their results.
 */
package volumelock.vlocker

import android.app.Activity
import android.content.Intent
import android.view.View
import app.ads.PermissionViewModel
import astonishing.maxvolume.activities.MainActivity
import astonishing.maxvolume.activities.PinActivity
import astonishing.maxvolume.prefs.SharedPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRulesTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun thePinIsAskedForOnceAtATimeAndEachGrantServesOneStart() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val model = PermissionViewModel(app)
        // Takes the next activity started for a result and, if there is one, checks it is the PIN
        // request in config mode 1, returning whether a request was made since the last call.
        fun asked() = shadowOf(activity).nextStartedActivityForResult?.let {
            assertEquals(PermissionViewModel.RC_START_VOLUME_SERVICE, it.requestCode)
            assertEquals(1, it.intent.getIntExtra("ConfigMode", 0))
        } != null

        model.refreshPermission(activity)
        assertFalse(asked())
        // Storing any PIN value is what makes the next refresh ask for it.
        SharedPrefs.setPinPassword("encoded")
        model.refreshPermission(activity)
        assertTrue(asked())
        model.refreshPermission(activity)
        // A request is already open, so a second refresh asks nothing.
        assertFalse(asked())
        model.onActivityResult(PermissionViewModel.RC_START_VOLUME_SERVICE, Activity.RESULT_OK, null)
        assertEquals(true, model.permissionResult.value)
        model.refreshPermission(activity)
        // The grant covers only this one refresh, and the refresh after it asks again.
        assertFalse(asked())
        model.refreshPermission(activity)
        assertTrue(asked())

        model.onActivityResult(PermissionViewModel.RC_START_VOLUME_SERVICE, Activity.RESULT_CANCELED, null)
        assertEquals(false, model.permissionResult.value)
        // After a cancel, onResume starts MainActivity from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        model.onResume(activity, null)
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun backAndTheCancelButtonLeaveThePinPadWithoutSuccess() {
        val intent = Intent(app, PinActivity::class.java).putExtra("ConfigMode", 1)
        val back = Robolectric.buildActivity(PinActivity::class.java, intent).setup().get()
        back.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)
        // Back still returns an intent, but with config mode 5 instead of the 1 it was started
        // with.
        assertEquals(5, shadowOf(back).resultIntent.getIntExtra("ConfigMode", 0))

        val cancel = Robolectric.buildActivity(PinActivity::class.java, intent).setup().get()
        // Finds the single view in the window whose text is Cancel and clicks it.
        ArrayList<View>().apply { cancel.window.decorView.findViewsWithText(this, "Cancel", View.FIND_VIEWS_WITH_TEXT) }
            .single().performClick()
        assertTrue(cancel.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).resultCode)
        // Unlike back, Cancel returns no intent at all.
        assertNull(shadowOf(cancel).resultIntent)
    }
}
