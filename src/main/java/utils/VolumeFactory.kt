package utils

import android.content.Context
import android.media.AudioManager
import android.os.Build
import astonishing.maxvolume.model.Volume

object VolumeFactory {
    /**
     * A Volume for one stream with its levels read from the AudioManager, the range spanning all
     * of them. Throws where the AudioManager rejects the stream type.
     */
    fun create(context: Context, name: String, streamType: Int, priority: Int): Volume {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val min = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) audioManager.getStreamMinVolume(streamType) else 0
        val max = audioManager.getStreamMaxVolume(streamType)
        return Volume(streamType, audioManager.getStreamVolume(streamType), name, min, max,
            rangeMin = min, rangeMax = max, priority = priority)
    }
}
