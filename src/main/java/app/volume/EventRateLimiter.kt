/*
 * Sliding one-second window on elapsedRealtime: recordEvent drops stale stamps and adds now, and
 * isOverLimit turns true once more than 20 fall within it.
 */
package app.volume

import android.os.SystemClock

class EventRateLimiter {
    private val timestamps: MutableList<Long> = mutableListOf()

    val isOverLimit: Boolean
        get() {
            val recentTimestamps = timestamps.filter { time -> time >= SystemClock.elapsedRealtime() - 1000 }
            return recentTimestamps.size > 20
        }

    fun recordEvent() {
        timestamps.removeAll { time -> time < SystemClock.elapsedRealtime() - 1000 }
        timestamps.add(SystemClock.elapsedRealtime())
    }
}
