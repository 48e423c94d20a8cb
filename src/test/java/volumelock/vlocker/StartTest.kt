/*
 * Checks app start-up: the application must be a FlavorApp with the service notification channel
 * created and its onCreate line in log.txt. The main screen must show its title and MainFragment.
 * A night-mode value saved before a second onCreate must set AppCompat's default night mode.
 */
package volumelock.vlocker

import android.app.NotificationManager
import androidx.appcompat.app.AppCompatDelegate
import app.fragments.MainFragment
import astonishing.maxvolume.FlavorApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsAndOpensTheMainScreen() {
        assertTrue(app is FlavorApp)
        assertNotNull(app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel("volumelock.vlocker.service.notification"))
        assertTrue(File(app.filesDir, "log.txt").readText().contains("VolumeLockApp: onCreate"))

        val (activity, _) = mainScreen()
        assertEquals("Volume Lock", activity.supportActionBar!!.title)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragContainer) is MainFragment)

        // The night mode chosen in settings applies on the next start.
        app.getSharedPreferences("app_data_prefs", 0).edit().putString("key_night_mode", "2").commit()
        // Clears the global Koin context so the second onCreate runs with none left over from the
        // first start.
        stopKoin()
        (app as FlavorApp).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
