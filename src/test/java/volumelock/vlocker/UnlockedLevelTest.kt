/*
 * Drives the Media row's slider. A swipe from level 2 to 10 must reach both the music stream and
 * the stored volume. A change made on the phone while the volume service runs must be saved. After
 * the minimum-volume preference and its broadcast, a swipe to 0 stops at 3.
 */
package volumelock.vlocker

import android.content.Intent
import android.media.AudioManager.STREAM_MUSIC
import android.widget.SeekBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnlockedLevelTest {
    @Test
    fun theSliderSetsThePhoneAndPhoneChangesAreSaved() {
        audio.setStreamVolume(STREAM_MUSIC, 2, 0)
        val (_, list) = mainScreen()
        fun bar() = list.row("Media").findViewById<SeekBar>(R.id.seekBar)
        // Touch x for a level out of 15. For example, with 10 px padding each side on a 310 px
        // bar, x(10) = 10 + 10/15 × 290 ≈ 203.
        fun x(value: Int) = bar().paddingLeft + value / 15f * (bar().width - bar().paddingLeft - bar().paddingRight)
        swipe(bar(), x(2), x(10))
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 10 && volume(STREAM_MUSIC)!!.currentLevel == 10 }

        startVolumeService()
        phoneChange(STREAM_MUSIC, 11)
        waitUntil { volume(STREAM_MUSIC)!!.currentLevel == 11 }

        // The minimum-volume setting keeps the slider at 20 % of 15, that is 3, or more.
        app.getSharedPreferences("app_data_prefs", 0).edit().putBoolean("IS_MINIMUM_VOLUME_ACTIVATED", true).commit()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("ACTION_MINIMUM_VOLUME_ACTIVATED"))
        idle()
        swipe(bar(), x(11), x(0))
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 3 }
    }
}
