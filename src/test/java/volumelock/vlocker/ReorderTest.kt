/*
 * Calls the list's ItemTouchHelper callback directly to move the first row one step down, as a
 * drag would. It then pauses the activity and waits for the swapped priorities to reach the
 * database. At the start Ring holds priority 6 and Media holds 5, and after the move and pause the
 * two values are swapped.
 */
package volumelock.vlocker

import android.media.AudioManager.STREAM_MUSIC
import android.media.AudioManager.STREAM_RING
import androidx.recyclerview.widget.ItemTouchHelper
import astonishing.maxvolume.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReorderTest {
    @Test
    fun draggingARowSwapsPrioritiesSavedOnPause() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val list = controller.get().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
        waitUntil { list.childCount > 1 }
        assertEquals(6, volume(STREAM_RING)!!.priority)
        assertEquals(5, volume(STREAM_MUSIC)!!.priority)

        // The list's drag helper moves the first row one step down, as a long-press drag does.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        // The callback is not reachable from outside ItemTouchHelper, so the test reads it by
        // reflection through its mCallback field.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(helper) as ItemTouchHelper.Callback
        callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        // The test relies on pausing the activity to write the new order.
        controller.pause()
        waitUntil { volume(STREAM_RING)!!.priority == 5 && volume(STREAM_MUSIC)!!.priority == 6 }
    }
}
