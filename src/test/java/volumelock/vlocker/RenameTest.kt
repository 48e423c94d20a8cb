/*
 * Renames the Alarm row through its popup menu. The Rename item shows a dialog fragment, which is
 * found in the main fragment's child fragment manager by its tag. Confirming new text in that
 * dialog saves it as the stream's volume name.
 */
package volumelock.vlocker

import android.content.DialogInterface
import android.media.AudioManager.STREAM_ALARM
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.fragments.MainFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class RenameTest {
    @Test
    fun theRowMenuRenamesAVolume() {
        val (activity, list) = mainScreen()
        list.row("Alarm").findViewById<android.view.View>(R.id.menuButton).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.rename))
        // The dialog fragment is shown through a fragment transaction, so the looper must run
        // before it can be looked up.
        idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragContainer) as MainFragment
        val dialog = (fragment.childFragmentManager.findFragmentByTag("RenameDialogFragment") as DialogFragment)
            .dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.etRename)!!.setText("Wake up")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The save is not immediate, so the test polls the repository until the new name appears.
        waitUntil { volume(STREAM_ALARM)!!.volumeName == "Wake up" }
    }
}
