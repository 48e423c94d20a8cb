/*
 * Runs LaunchVolumeServiceWorker outside WorkManager. doWork must succeed, start
 * VolumeWatchService and set each locked stream back to its stored level. updateControllers may
 * start the service only once a stored volume is locked. directWorkerParameters supplies executors
 * that run each task straight away on the calling thread, so no scheduler is needed.
 */
package volumelock.vlocker

import android.media.AudioManager.STREAM_ALARM
import android.media.AudioManager.STREAM_MUSIC
import android.media.AudioManager.STREAM_NOTIFICATION
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import astonishing.maxvolume.model.VolumeState
import astonishing.maxvolume.service.VolumeWatchService
import astonishing.maxvolume.worker.LaunchVolumeServiceWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

/** Parameters for running a worker by hand: work-testing is not on Maven Central. */
fun directWorkerParameters(): WorkerParameters {
    // Runs each task immediately on the caller's thread, with no queue.
    val direct = Executor { it.run() }
    // A random id, no input data or tags, run attempt and generation 0, and progress and
    // foreground updaters that throw if ever called.
    return WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
        { _, _, _ -> error("unused") }, { _, _, _ -> error("unused") })
}

/**
 * Pops the next service start from the shadow's queue, so each call sees a later start, or null
 * once none is left.
 */
private fun nextStartedService() = shadowOf(app).nextStartedService?.component?.className

/**
 * The worker that restarts the volume service. VolumeManager keeps the AudioManager of
 * the first test that uses it, so only one test here may have it set a level.
 */
@RunWith(RobolectricTestRunner::class)
class VolumeWorkerTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun doWorkStartsTheServiceAndPutsBackTheLockedLevels() {
        audio.setStreamVolume(STREAM_MUSIC, 3, 0)
        audio.setStreamVolume(STREAM_ALARM, 5, 0)
        audio.setStreamVolume(STREAM_NOTIFICATION, 1, 0)
        replaceVolumesWith(storedVolume(STREAM_MUSIC, "Media", 2, level = 7, state = VolumeState.SINGLE),
            storedVolume(STREAM_ALARM, "Alarm", 3, level = 2, state = VolumeState.RANGE),
            storedVolume(STREAM_NOTIFICATION, "Notification", 1, level = 6))

        val result = runBlocking { LaunchVolumeServiceWorker(app, directWorkerParameters()).doWork() }
        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals(VolumeWatchService::class.java.name, nextStartedService())
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 7 && audio.getStreamVolume(STREAM_ALARM) == 2 }
        // Notification was stored at 6 without a state argument and stays at 1, since only the
        // locked entries are set.
        assertEquals(1, audio.getStreamVolume(STREAM_NOTIFICATION))
    }

    @Test
    fun updateControllersStartsTheServiceOnlyWhenAVolumeIsLocked() {
        audio.setStreamVolume(STREAM_ALARM, 4, 0)
        replaceVolumesWith(storedVolume(STREAM_ALARM, "Alarm", 1, level = 4))
        LaunchVolumeServiceWorker.updateControllers(app)
        // The default state counts as unlocked, so the log reports no locked volumes and no
        // service start is queued.
        waitUntil { File(app.filesDir, "log.txt").readText().contains("No locked volumes") }
        assertNull(nextStartedService())

        // A range lock counts; its level already matches the stream, so nothing is set.
        replaceVolumesWith(storedVolume(STREAM_ALARM, "Alarm", 1, level = 4, state = VolumeState.RANGE))
        LaunchVolumeServiceWorker.updateControllers(app)
        waitUntil { nextStartedService() == VolumeWatchService::class.java.name }
    }
}
