/*
 * Follows VolumeWatchService through the main activity's lifecycle and through its own creation.
 * Setup starts the service, and pausing with nothing locked stops it. A directly created service
 * posts a foreground notification that opens MainActivity and enqueues a unique periodic worker. A
 * headset-plug broadcast ends up in log.txt.
 */
package volumelock.vlocker

import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import astonishing.maxvolume.activities.MainActivity
import astonishing.maxvolume.service.VolumeWatchService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VolumeServiceTest {
    @Test
    fun theServiceRunsWhileTheAppIsShownAndKeepsItselfGoing() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Peeks so that waiting does not take the started intent off the queue; the next line pops
        // and checks it.
        waitUntil { shadowOf(app).peekNextStartedService() != null }
        assertEquals(VolumeWatchService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // No volume is locked, so leaving the screen stops it.
        controller.pause()
        waitUntil { shadowOf(app).nextStoppedService?.component?.className == VolumeWatchService::class.java.name }

        val service = Robolectric.buildService(VolumeWatchService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Keeps locked volumes in place", shadowOf(notification).contentText)
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
        waitUntil {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("LaunchVolumeServiceWorkerPeriodic").get()
                .singleOrNull()?.state == WorkInfo.State.ENQUEUED
        }

        // A state of 1 reports a plugged headset under the ACTION_HEADSET_PLUG extras.
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "Buds"))
        idle()
        assertTrue(File(app.filesDir, "log.txt").readText().contains("Headset is plugged name=Buds"))
    }
}
