/*
 * Keeps a volume service running and stream volumes at their stored levels. startPeriodic
 * schedules this worker every 30 minutes, and doWork, updateControllers and the enqueue-failure
 * fallback all run the same pass in doWorkImpl. That pass starts the volume service when the
 * repository reports a locked volume, then resets each tracked stream whose live level differs
 * from its stored level. Exceptions from the pass are caught, so the job is not marked as failed.
 */
package astonishing.maxvolume.worker

import android.content.Context
import android.media.AudioManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import astonishing.maxvolume.db.dao.VolumeRepository
import astonishing.maxvolume.model.VolumeState
import app.volume.VolumeManager
import app.volume.VolumeServiceController
import logging.Logger
import java.util.concurrent.TimeUnit
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LaunchVolumeServiceWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    /**
     * Returns success even after an Exception from the pass, so WorkManager does not retry and the
     * next periodic run tries again.
     */
    override suspend fun doWork(): Result {
        try {
            runCatching {
                Logger.log("LaunchVolumeServiceWorkerPeriodic", "start doWork", null)
            }
            doWorkImpl(applicationContext)
        } catch (e: Exception) {
            // Ignore failures to keep a Result returned
        }

        return Result.success()
    }

    companion object {
        /**
         * Runs one pass on the IO dispatcher, outside WorkManager, when enqueueing throws; it logs
         * the original cause first and drops errors from the pass.
         */
        private fun startOnException(context: Context, e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    runCatching {
                        Logger.log("LaunchVolumeServiceWorkerPeriodic", "Unable to start", e)
                    }
                    doWorkImpl(context)
                } catch (_: Exception) {
                    // Yup, we are unable to start
                }
            }
        }

        private suspend fun doWorkImpl(context: Context) {
            runCatching { Logger.log("LaunchVolumeServiceWorkerPeriodic", "doWorkImpl", null) }
            // Only starting the service depends on a locked volume; volume restoration below runs
            // either way.
            if (VolumeRepository.hasLockedVolume()) {
                VolumeServiceController.startVolumeService(context)
            } else {
                runCatching { Logger.log("LaunchVolumeServiceWorkerPeriodic", "No locked volumes", null) }
            }

            updateVolumesIfNeeded(context)
        }

        private suspend fun updateVolumesIfNeeded(context: Context) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // Entries in state NONE are skipped; every other state is restored to its
            // currentLevel.
            val volumes = VolumeRepository.getAllVolumes().filter { v ->
                v.state != VolumeState.NONE
            }

            for (v in volumes) {
                // Writes only on a mismatch: stored 7 and live 5 sets the stream to 7, while
                // stored 7 and live 7 does nothing.
                if (needsVolumeUpdate(audioManager, v.streamType, v.currentLevel)) {
                    runCatching {
                        Logger.log(
                            "LaunchVolumeServiceWorkerPeriodic",
                            "Updating volume from worker streamType=${v.streamType} name=${v.volumeName} to lvl=${v.currentLevel}",
                            null
                        )
                    }
                    VolumeManager.setStreamVolume(v.streamType, v.currentLevel, false)
                }
            }
        }

        /**
         * Compares with AudioManager's raw stream index, so currentLevel is only meaningful on
         * that same scale.
         */
        private fun needsVolumeUpdate(am: AudioManager, streamType: Int, level: Int): Boolean {
            val currentVolume = am.getStreamVolume(streamType)
            return currentVolume != level
        }

        fun updateControllers(context: Context) {
            // Keeps the application context so the coroutine does not hold a shorter-lived caller
            // context.
            val appContext = context.applicationContext
            GlobalScope.launch(Dispatchers.Main) {
                doWorkImpl(appContext)
            }
        }

        fun startPeriodic(context: Context) {
            runCatching {
                Logger.log(
                    "LaunchVolumeServiceWorkerPeriodic",
                    "startPeriodic",
                    null
                )
            }

            // The tag and the unique work name use the same string.
            val work = PeriodicWorkRequest
                .Builder(LaunchVolumeServiceWorker::class.java, 30, TimeUnit.MINUTES)
                .addTag("LaunchVolumeServiceWorkerPeriodic")
                .build()

            try {
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork("LaunchVolumeServiceWorkerPeriodic", ExistingPeriodicWorkPolicy.KEEP, work)
            } catch (e: Exception) {
                startOnException(context, e)
            }
        }
    }
}
