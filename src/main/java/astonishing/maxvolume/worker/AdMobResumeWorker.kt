/*
 * Runs a WorkManager job that only writes a log message, ignores any logging failure and reports
 * success.
 */
package astonishing.maxvolume.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import logging.Logger

class AdMobResumeWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        runCatching {
            Logger.log("AdMobResumeWorker", "Enable ads after delay", null)
        }

        return Result.success()
    }
}
