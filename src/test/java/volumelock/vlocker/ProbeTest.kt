package volumelock.vlocker

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import astonishing.maxvolume.activities.MainActivity
import org.junit.After
import org.junit.Test
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProbeTest {
    @After fun stop() { stopKoin() }

    private fun rows(): Int {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(50)
        }
        println("dir=" + activity.filesDir + " db=" + activity.getDatabasePath("TeamDeskDataBase").exists())
        return list.adapter!!.itemCount
    }

    @Test fun first() { assertEquals(6, rows()) }
    @Test fun second() { assertEquals(6, rows()) }
}
