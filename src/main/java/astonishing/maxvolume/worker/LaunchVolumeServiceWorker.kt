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
import ka.h_2
import ka.o1_2
import ka.z0_2
import z0.e_2
import z0.r_2
import z0.x_2

class LaunchVolumeServiceWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        try {
            runCatching {
                Logger.instance.log("LaunchVolumeServiceWorkerPeriodic", "start doWork", null)
            }
            doWorkImpl(applicationContext)
        } catch (e: Exception) {
            // Ignore failures to keep a Result returned
        }

        // Success is returned even when doWorkImpl throws, so a failed run never reports failure.
        return Result.success()
    }

    companion object {
        /**
         * Runs doWorkImpl once when scheduling fails; any further failure is ignored.
         */
        private fun startOnException(context: Context, e: Throwable) {
            h_2.b(o1_2.h, z0_2.b()) {
                try {
                    runCatching {
                        Logger.instance.log("LaunchVolumeServiceWorkerPeriodic", "Unable to start", e)
                    }
                    doWorkImpl(context)
                } catch (_: Exception) {
                    // Yup, we are unable to start
                }
            }
        }

        private suspend fun doWorkImpl(context: Context) {
            runCatching { Logger.instance.log("LaunchVolumeServiceWorkerPeriodic", "doWorkImpl", null) }
            val hasAny: Boolean = VolumeRepository.hasLockedVolume()
            if (hasAny) {
                VolumeServiceController.instance.startVolumeService(context)
            } else {
                runCatching { Logger.instance.log("LaunchVolumeServiceWorkerPeriodic", "No locked volumes", null) }
            }

            // Stored levels are re-applied whether or not any volume is locked.
            updateVolumesIfNeeded(context)
        }

        private suspend fun updateVolumesIfNeeded(context: Context) {
            val audioService = context.getSystemService(Context.AUDIO_SERVICE)
            // Throws if the audio service is unavailable; doWork catches this, updateControllers
            // does not.
            val audioManager = audioService as AudioManager

            // Volumes in state NONE are skipped; every other state has its level re-applied.
            val volumes = VolumeRepository.getAllVolumes().filter { v ->
                v.state != VolumeState.NONE
            }

            for (v in volumes) {
                // Writes only on mismatch: stored level 7 with the stream at 5 sets it to 7, while
                // equal levels make no call.
                if (needsVolumeUpdate(audioManager, v.streamType, v.currentLevel)) {
                    runCatching {
                        Logger.instance.log(
                            "LaunchVolumeServiceWorkerPeriodic",
                            "Updating volume from worker streamType=${v.streamType} name=${v.volumeName} to lvl=${v.currentLevel}",
                            null
                        )
                    }
                    VolumeManager.setStreamVolume2(v.streamType, v.currentLevel, false)
                }
            }
        }

        private fun needsVolumeUpdate(am: AudioManager, streamType: Int, level: Int): Boolean {
            val currentVolume = am.getStreamVolume(streamType)
            return currentVolume != level
        }

        fun updateControllers(context: Context) {
            // The application context is passed so the background block never holds a
            // shorter-lived context.
            val appContext = context.applicationContext
            h_2.b(o1_2.h, z0_2.c()) {
                doWorkImpl(appContext)
            }
        }

        fun startPeriodic(context: Context) {
            runCatching {
                Logger.instance.log(
                    "LaunchVolumeServiceWorkerPeriodic",
                    "startPeriodic",
                    null
                )
            }

            val work = r_2
                .a_2(LaunchVolumeServiceWorker::class.java, 30, TimeUnit.MINUTES)
                .a("LaunchVolumeServiceWorkerPeriodic")
                .b()

            try {
                x_2.e(context)
                    .d("LaunchVolumeServiceWorkerPeriodic", e_2.KEEP, work)
            } catch (e: Exception) {
                // A scheduling failure falls back to one immediate run instead of periodic work.
                startOnException(context, e)
            }
        }
    }
}
