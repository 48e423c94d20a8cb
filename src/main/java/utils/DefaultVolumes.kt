package utils

import android.content.Context
import android.media.AudioManager

object DefaultVolumes {
    /**
     * The volumes a new table starts with, listed first to last: the list shows the highest
     * priority first.
     */
    fun create(context: Context) = listOf(
        "Ring" to AudioManager.STREAM_RING,
        "Media" to AudioManager.STREAM_MUSIC,
        "Notification" to AudioManager.STREAM_NOTIFICATION,
        "Alarm" to AudioManager.STREAM_ALARM,
        "System" to AudioManager.STREAM_SYSTEM,
        "Call" to AudioManager.STREAM_VOICE_CALL
    ).mapIndexed { index, (name, stream) -> VolumeFactory.create(context, name, stream, 6 - index) }
}
