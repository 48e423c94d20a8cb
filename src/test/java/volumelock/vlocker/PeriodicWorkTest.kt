/*
 * Checks that startPeriodic enqueues unique periodic work under a fixed name, tagged with that
 * name, with a thirty-minute interval. A second call must keep the existing work id and not
 * replace it. The ads resume worker is also run directly and must report success.
 */
package volumelock.vlocker

import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import astonishing.maxvolume.worker.AdMobResumeWorker
import astonishing.maxvolume.worker.LaunchVolumeServiceWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The periodic restart of the volume service, and the ads worker. */
@RunWith(RobolectricTestRunner::class)
class PeriodicWorkTest {
    /**
     * Koin is stopped after each test so that the next test's application start can set it up
     * again.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun startPeriodicKeepsOneWorkEveryThirtyMinutes() {
        val name = "LaunchVolumeServiceWorkerPeriodic"
        LaunchVolumeServiceWorker.startPeriodic(app)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single()
        assertTrue(name in work.tags)
        // The work spec is read from WorkManager's own database on the IO dispatcher, off the
        // test's main thread.
        val spec = runBlocking(Dispatchers.IO) {
            WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!
        }
        assertEquals(TimeUnit.MINUTES.toMillis(30), spec.intervalDuration)

        // Scheduling again keeps the work already there.
        LaunchVolumeServiceWorker.startPeriodic(app)
        assertEquals(listOf(work.id), WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().map { it.id })
    }

    @Test
    fun theAdsResumeWorkerSucceeds() {
        // doWork is called directly, outside any WorkManager scheduling, so only the worker's own
        // result is checked.
        assertEquals(ListenableWorker.Result.success(), AdMobResumeWorker(app, directWorkerParameters()).doWork())
    }
}
