/*
 * Switches the Media row to range mode and drags the range bar's thumbs to 3..6. It checks both
 * the stream and the saved volume, then starts the service and shows that phone changes above and
 * below the range are clamped to its ends. The view model's live list is read as well as the
 * repository, so each drag starts only after the shown row reflects the last save.
 */
package volumelock.vlocker

import android.media.AudioManager.STREAM_MUSIC
import android.widget.RadioButton
import app.fragments.MainFragment
import astonishing.maxvolume.model.VolumeState
import astonishing.maxvolume.view.ProtectedRangeSeekBar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockRangeTest {
    @Test
    fun aRangeClampsTheStreamAtOnceAndAfterPhoneChanges() {
        audio.setStreamVolume(STREAM_MUSIC, 9, 0)
        val (activity, list) = mainScreen()
        val shown = (activity.supportFragmentManager.findFragmentById(R.id.fragContainer) as MainFragment).viewModel.volumes
        fun media() = shown.value!!.single { it.streamType == STREAM_MUSIC }
        list.row("Media").findViewById<RadioButton>(R.id.rbRange).performClick()
        // The list shows each saved change before the next drag.
        waitUntil { media().state == VolumeState.RANGE }

        // Range 0..15 on the bar; the right thumb is dragged down to 6, the left one up to 3.
        fun bar() = list.row("Media").findViewById<ProtectedRangeSeekBar>(R.id.rangeSeekBar)
        val dp = bar().resources.displayMetrics.density
        // Maps a value to an x position on the bar with 12dp kept at each end, for example on a
        // 300px bar at density 1, value 6 lands at 12 + 6/15 × 276 = 122.4.
        fun x(value: Int) = 12 * dp + value / 15f * (bar().width - 24 * dp)
        swipe(bar(), x(15), x(6))
        // Dragging the top thumb down to 6 also pulls the stream from 9 down to 6 at once.
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 6 && media().rangeMax == 6 }
        swipe(bar(), x(0), x(3))
        waitUntil { volume(STREAM_MUSIC)!!.run { rangeMin == 3 && rangeMax == 6 } }

        startVolumeService()
        // 12 is above the range, so it is clamped to the top, 6, and the later 1 is below it, so
        // it goes to the bottom, 3.
        phoneChange(STREAM_MUSIC, 12)
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 6 }
        phoneChange(STREAM_MUSIC, 1)
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 3 }
    }
}
