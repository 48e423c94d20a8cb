/*
 * Opens the main screen with the ringer silent and checks the adapter's default volume names and
 * their order. Ring must then be struck through with its radio group gone, while Media keeps plain
 * text and a visible group.
 */
package volumelock.vlocker

import android.graphics.Paint
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import app.volume.ui.VolumeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VolumeListTest {
    @Test
    fun firstRunListsTheDefaultVolumesAndStrikesMutedOnes() {
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        val (_, list) = mainScreen()
        val names = (list.adapter as VolumeAdapter).items.map { it.volumeName }
        assertEquals(listOf("Ring", "Media", "Notification", "Alarm", "System", "Call"), names)

        // Silent mode mutes the ring stream while sound modes are respected.
        val ring = list.row("Ring")
        // paintFlags is a bit set, so the mask is non-zero only while strike-through is on.
        assertTrue(ring.findViewById<TextView>(R.id.volumeName).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(View.GONE, ring.findViewById<View>(R.id.radioGroup).visibility)
        val media = list.row("Media")
        assertEquals(0, media.findViewById<TextView>(R.id.volumeName).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals(View.VISIBLE, media.findViewById<View>(R.id.radioGroup).visibility)
    }
}
