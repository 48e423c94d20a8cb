/*
 * Counts main-screen launches against the was-volume-locked flag. Two launches with the flag set
 * ask for no review, and a third launch with it cleared still asks for none. The fourth launch,
 * with the flag set again, logs a completed review to the app's log file.
 */
package volumelock.vlocker

import astonishing.maxvolume.prefs.SharedPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    /**
     * Re-reads the whole log file each time it is accessed.
     */
    private val asked get() = File(app.filesDir, "log.txt").readText().contains("Google in-app review completed")

    @Test
    fun theReviewIsAskedForAfterThreeLaunchesOnceAVolumeWasLocked() {
        SharedPrefs.setWasVolumeLocked(true)
        repeat(2) { mainScreen() }
        assertFalse(asked)
        SharedPrefs.setWasVolumeLocked(false)
        mainScreen()
        assertFalse(asked)
        SharedPrefs.setWasVolumeLocked(true)
        mainScreen()
        assertTrue(asked)
    }
}
