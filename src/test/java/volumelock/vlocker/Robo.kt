package volumelock.vlocker

import android.app.Application
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import astonishing.maxvolume.activities.MainActivity
import astonishing.maxvolume.db.dao.VolumeRepository
import astonishing.maxvolume.model.Volume
import astonishing.maxvolume.service.VolumeWatchService
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: Application get() = RuntimeEnvironment.getApplication()

val audio: AudioManager get() = app.getSystemService(AudioManager::class.java)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds, while the app's background work (Room, coroutines) goes on. */
fun waitUntil(done: () -> Boolean) {
    repeat(500) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

fun volume(streamType: Int): Volume? = runBlocking { VolumeRepository.getVolume(streamType) }

/** Opens the main screen and waits for its volume rows. */
fun mainScreen(): Pair<MainActivity, RecyclerView> {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val list = activity.findViewById<RecyclerView>(R.id.list)
    waitUntil { list.childCount > 0 }
    return activity to list
}

/** The row of the main screen's list that shows [name]. */
fun RecyclerView.row(name: String): View = (0 until childCount).map { getChildAt(it) }
    .first { it.findViewById<TextView>(R.id.volumeName).text == name }

/** Touches [view] like a finger: down at [fromX], moving in steps to [toX], then up. */
fun swipe(view: View, fromX: Float, toX: Float) {
    val time = SystemClock.uptimeMillis()
    fun event(action: Int, x: Float) = MotionEvent.obtain(time, time, action, x, view.height / 2f, 0).also {
        view.dispatchTouchEvent(it)
        it.recycle()
    }
    event(MotionEvent.ACTION_DOWN, fromX)
    for (step in 1..10) event(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10)
    event(MotionEvent.ACTION_UP, toX)
}

/** The phone changes a stream's level and broadcasts it, as Android does. */
fun phoneChange(streamType: Int, level: Int) {
    audio.setStreamVolume(streamType, level, 0)
    app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION")
        .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", streamType)
        .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", level))
}

/**
 * Starts the volume service. Its periodic worker, which puts levels back too, is stopped, so what
 * the broadcasts do is seen alone.
 */
fun startVolumeService() {
    Robolectric.buildService(VolumeWatchService::class.java).create()
    WorkManager.getInstance(app).cancelAllWork().result.get()
}
