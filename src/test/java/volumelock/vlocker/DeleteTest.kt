/*
 * Deletes two rows from the main screen through each row's popup menu and its confirm dialog,
 * pressing a different dialog button each time. The positive button leaves the Media row in the
 * table with deletedStatus 1. The negative button removes the Alarm row outright. Afterwards the
 * list and getAllAsync both hold 4 volumes, and the repository no longer returns the Media stream.
 */
package volumelock.vlocker

import android.content.DialogInterface
import android.media.AudioManager.STREAM_ALARM
import android.media.AudioManager.STREAM_MUSIC
import android.view.View
import astonishing.maxvolume.db.DataBase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class DeleteTest {
    @Test
    fun foreverMarksTheVolumeDeletedAndDeleteRemovesIt() {
        val (_, list) = mainScreen()
        // Opens the named row's menu, picks Delete through the menu's click listener and presses
        // the given button on the most recently shown dialog.
        fun delete(name: String, button: Int) {
            list.row(name).findViewById<View>(R.id.menuButton).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete))
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        }
        val dao = DataBase.getDatabase(app).getVolumeDao()
        delete("Media", DialogInterface.BUTTON_POSITIVE)
        // getVolumeIncludeDeleted still finds the Media row, so the positive button only flags it.
        waitUntil { runBlocking { dao.getVolumeIncludeDeleted(STREAM_MUSIC) }!!.deletedStatus == 1 }
        delete("Alarm", DialogInterface.BUTTON_NEGATIVE)
        waitUntil { runBlocking { dao.getVolumeIncludeDeleted(STREAM_ALARM) } == null }
        waitUntil { list.adapter!!.itemCount == 4 }
        // The flagged row is still stored, but VolumeRepository does not return it.
        assertNull(volume(STREAM_MUSIC))
        assertEquals(4, runBlocking { dao.getAllAsync() }.size)
    }
}
