package volumelock.vlocker

import android.content.Intent
import android.media.AudioManager.STREAM_MUSIC
import android.widget.RadioButton
import astonishing.maxvolume.model.VolumeState
import astonishing.maxvolume.view.ProtectedRangeSeekBar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockRangeTest {
    private fun phoneChange(level: Int) {
        audio.setStreamVolume(STREAM_MUSIC, level, 0)
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION")
            .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", STREAM_MUSIC)
            .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", level))
    }

    @Test
    fun aRangeClampsTheStreamAtOnceAndAfterPhoneChanges() {
        audio.setStreamVolume(STREAM_MUSIC, 9, 0)
        val (_, list) = mainScreen()
        list.row("Media").findViewById<RadioButton>(R.id.rbRange).performClick()
        waitUntil { volume(STREAM_MUSIC)!!.state == VolumeState.RANGE }

        // Range 0..15 on the bar; the right thumb is dragged down to 6, the left one up to 3.
        fun bar() = list.row("Media").findViewById<ProtectedRangeSeekBar>(R.id.rangeSeekBar)
        val dp = bar().resources.displayMetrics.density
        fun x(value: Int) = 12 * dp + value / 15f * (bar().width - 24 * dp)
        swipe(bar(), x(15), x(6))
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 6 && volume(STREAM_MUSIC)!!.rangeMax == 6 }
        swipe(bar(), x(0), x(3))
        waitUntil { volume(STREAM_MUSIC)!!.run { rangeMin == 3 && rangeMax == 6 } }

        startVolumeService()
        phoneChange(12)
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 6 }
        phoneChange(1)
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 3 }
    }
}
