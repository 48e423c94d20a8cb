/*
 * Locks the Media row at the stream's current level of 4 and checks the saved volume. It then
 * starts the service and shows that a phone change to 9 is put back to 4.
 */
package volumelock.vlocker

import android.media.AudioManager.STREAM_MUSIC
import android.widget.RadioButton
import astonishing.maxvolume.model.VolumeState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockLevelTest {
    @Test
    fun aLockedLevelIsPutBackAfterAPhoneChange() {
        // The level is set before the screen opens, so locking the row picks up 4 as its level.
        audio.setStreamVolume(STREAM_MUSIC, 4, 0)
        val (_, list) = mainScreen()
        list.row("Media").findViewById<RadioButton>(R.id.rbLocked).performClick()
        waitUntil { volume(STREAM_MUSIC)!!.state == VolumeState.SINGLE }
        assertEquals(4, volume(STREAM_MUSIC)!!.currentLevel)

        startVolumeService()
        phoneChange(STREAM_MUSIC, 9)
        waitUntil { audio.getStreamVolume(STREAM_MUSIC) == 4 }
    }
}
