package logging

import android.content.Context
import android.content.Intent
import android.util.Log
import java.io.File
import java.util.Date

/**
 * The app's logger: each line goes to logcat and to a log file in the app's files, which
 * shareLogFile shares. Lines logged before init reach logcat only.
 */
object Logger {
    private var file: File? = null

    fun init(context: Context) {
        file = File(context.filesDir, "log.txt")
    }

    @Synchronized
    fun log(tag: String, msg: String, throwable: Throwable?) {
        Log.i(tag, msg, throwable)
        val trace = throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""
        file?.appendText("${Date()} $tag: $msg$trace\n")
    }

    /**
     * Logs and swallows any failure of logging itself.
     */
    fun errorIgnore(tag: String, msg: String) {
        try {
            log(tag, msg, null)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Opens the share sheet with what was logged so far (its last 100 000 characters, which an
     * intent can carry).
     */
    fun shareLogFile(context: Context) {
        val text = file?.takeIf { it.exists() }?.readText()?.takeLast(100_000) ?: ""
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "log.txt")
            .putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, "Share log file").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * Builds the message only to log it; never throws into the caller.
 */
fun logX(tag: String, msg: () -> String) = Logger.errorIgnore(tag, msg())

